// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.startup;

import com.intellij.openapi.project.Project;

/** Headless, a project is initialised when it is opened: work runs at once. */
public final class StartupManager {
  private static final StartupManager INSTANCE = new StartupManager();

  /**
   * One instance for every project; IntelliJ keeps one per project.
   */
  public static StartupManager getInstance(Project project) { return INSTANCE; }

  public void runWhenProjectIsInitialized(Runnable action) { action.run(); }
}
