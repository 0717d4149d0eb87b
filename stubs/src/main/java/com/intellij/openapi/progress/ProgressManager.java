// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.progress;

public final class ProgressManager {
  private ProgressManager() {
  }

  /** Nothing is ever cancelled in the headless host. */
  public static void checkCanceled() {
  }
}
