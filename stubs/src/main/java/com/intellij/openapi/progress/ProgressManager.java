// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.progress;

public final class ProgressManager {
  private ProgressManager() {
  }

  /** Nothing is ever cancelled in the headless host. */
  public static void checkCanceled() {
  }

  private static final ProgressManager INSTANCE = new ProgressManager();

  public static ProgressManager getInstance() { return INSTANCE; }

  /** Runs the process at once; it is never cancelled. */
  public boolean runProcessWithProgressSynchronously(Runnable process, String title, boolean canBeCanceled,
                                                     com.intellij.openapi.project.Project project) {
    process.run();
    return true;
  }
}
