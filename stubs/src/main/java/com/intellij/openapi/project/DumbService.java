// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.project;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.util.PsiModificationTracker;

/** Dumb mode ("indexes not ready"): this host has its indexes at once; dumb mode is a switch the host sets for a command. */
public final class DumbService implements ModificationTracker {
  private static final DumbService INSTANCE = new DumbService();

  private static volatile boolean ourDumb;

  private DumbService() {
  }

  /** The host's switch. */
  public static void setDumb(boolean dumb) { ourDumb = dumb; }

  public static DumbService getInstance(Project project) { return INSTANCE; }

  public static boolean isDumb(Project project) { return ourDumb; }

  public boolean isDumb() { return ourDumb; }

  @Override
  public long getModificationCount() { return PsiModificationTracker.getGlobalCount(); }
}
