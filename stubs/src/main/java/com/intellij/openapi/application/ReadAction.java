// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.application;

import com.intellij.openapi.util.ThrowableComputable;

/** The host has one thread: reading runs at once. */
public final class ReadAction {
  private ReadAction() {
  }

  /**
   * Unlike the platform, this takes no read lock.
   */
  public static <T, E extends Throwable> T compute(ThrowableComputable<T, E> action) throws E { return action.compute(); }
}
