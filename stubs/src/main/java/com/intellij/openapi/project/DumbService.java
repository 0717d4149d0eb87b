// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.project;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.util.PsiModificationTracker;

/** Dumb mode ("indexes not ready"): this host has its indexes at once, so it is never dumb. */
public final class DumbService implements ModificationTracker {
  private static final DumbService INSTANCE = new DumbService();

  private DumbService() {
  }

  public static DumbService getInstance(Project project) { return INSTANCE; }

  public static boolean isDumb(Project project) { return false; }

  public boolean isDumb() { return false; }

  @Override
  public long getModificationCount() { return PsiModificationTracker.getGlobalCount(); }
}
