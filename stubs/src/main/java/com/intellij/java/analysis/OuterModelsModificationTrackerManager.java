// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.java.analysis;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.util.PsiModificationTracker;

public final class OuterModelsModificationTrackerManager {
  private static final OuterModelsModificationTrackerManager INSTANCE = new OuterModelsModificationTrackerManager();
  private static final ModificationTracker TRACKER = PsiModificationTracker::getGlobalCount;

  private OuterModelsModificationTrackerManager() {
  }

  /**
   * Ignores the project and returns one shared instance, unlike the platform's per-project
   * service.
   */
  public static OuterModelsModificationTrackerManager getInstance(Project project) { return INSTANCE; }

  public static ModificationTracker getTracker(Project project) { return TRACKER; }

  public ModificationTracker getTracker() { return TRACKER; }
}
