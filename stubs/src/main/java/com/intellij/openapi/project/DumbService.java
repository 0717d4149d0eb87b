// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.project;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.util.PsiModificationTracker;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Dumb mode ("indexes not ready") is a switch of the host, off by default, the same for all projects. As a cache
 * dependency it counts the global modifications plus the switches, so a value computed in dumb mode is computed again.
 */
public final class DumbService implements ModificationTracker {
  private static final DumbService INSTANCE = new DumbService();
  private static final AtomicLong ourSwitches = new AtomicLong();
  private static volatile boolean ourDumb;

  private DumbService() {
  }

  public static DumbService getInstance(Project project) { return INSTANCE; }

  public static boolean isDumb(Project project) { return ourDumb; }

  /** For the host: enter or leave dumb mode. */
  public static void setDumb(boolean dumb) {
    if (ourDumb != dumb) {
      ourDumb = dumb;
      ourSwitches.incrementAndGet();
    }
  }

  public boolean isDumb() { return ourDumb; }

  @Override
  public long getModificationCount() { return PsiModificationTracker.getGlobalCount() + ourSwitches.get(); }
}
