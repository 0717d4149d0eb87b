// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.java.library;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.util.PsiModificationTracker;

public final class JavaLibraryModificationTracker implements ModificationTracker {
  private static final JavaLibraryModificationTracker INSTANCE = new JavaLibraryModificationTracker();

  private JavaLibraryModificationTracker() {
  }

  /**
   * Ignores the project and returns one shared instance, unlike the platform's per-project
   * service.
   */
  public static JavaLibraryModificationTracker getInstance(Project project) { return INSTANCE; }

  @Override
  public long getModificationCount() { return PsiModificationTracker.getGlobalCount(); }
}
