// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.util;

import com.intellij.openapi.util.ModificationTracker;

import java.util.concurrent.atomic.AtomicLong;

/**
 * The one global modification counter of the host. Every tracker stand-in (this one, JavaLibraryModificationTracker,
 * OuterModelsModificationTrackerManager, UastModificationTracker, DumbService) reads it; the host calls
 * {@link #incCounter()} after any change of the project (an edit, a new file, other libraries), which outdates all caches.
 */
public final class PsiModificationTracker implements ModificationTracker {
  private static final AtomicLong ourCount = new AtomicLong();

  public static final PsiModificationTracker MODIFICATION_COUNT = new PsiModificationTracker();

  private PsiModificationTracker() {
  }

  public static void incCounter() { ourCount.incrementAndGet(); }

  public static long getGlobalCount() { return ourCount.get(); }

  @Override
  public long getModificationCount() { return ourCount.get(); }
}
