// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.uast;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.util.PsiModificationTracker;

public final class UastModificationTracker implements ModificationTracker {
  private static final UastModificationTracker INSTANCE = new UastModificationTracker();

  private UastModificationTracker() {
  }

  public static UastModificationTracker getInstance(Project project) { return INSTANCE; }

  @Override
  public long getModificationCount() { return PsiModificationTracker.getGlobalCount(); }
}
