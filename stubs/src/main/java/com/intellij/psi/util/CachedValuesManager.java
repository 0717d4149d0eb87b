// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.PsiElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches a provider's value in the holder's user data, one value per holder and provider class (each lambda of the
 * plug-in is its own class). The value is kept while every dependency that is a ModificationTracker still has the count
 * it had when the value was computed; other dependencies (files, elements) count as the global PSI counter.
 */
public final class CachedValuesManager {
  private static final CachedValuesManager INSTANCE = new CachedValuesManager();
  private static final Map<Class<?>, Key<CachedEntry>> KEYS = new ConcurrentHashMap<>();

  private CachedValuesManager() {
  }

  public static CachedValuesManager getManager(Project project) { return INSTANCE; }

  public static <T> T getCachedValue(PsiElement psi, CachedValueProvider<T> provider) {
    return INSTANCE.getCachedValue((UserDataHolder)psi, provider);
  }

  @SuppressWarnings("unchecked")
  public <T> T getCachedValue(UserDataHolder dataHolder, CachedValueProvider<T> provider) {
    Key<CachedEntry> key = KEYS.computeIfAbsent(provider.getClass(), c -> Key.create("cached value of " + c.getName()));
    CachedEntry entry = dataHolder.getUserData(key);
    if (entry != null && entry.isUpToDate()) return (T)entry.value();

    long globalCount = PsiModificationTracker.getGlobalCount();
    CachedValueProvider.Result<T> result = provider.compute();
    if (result == null) return null;
    if (globalCount != PsiModificationTracker.getGlobalCount()) return result.getValue(); // changed meanwhile: don't keep
    Object[] items = result.getDependencyItems();
    ModificationTracker[] trackers = new ModificationTracker[Math.max(items.length, 1)];
    long[] counts = new long[trackers.length];
    for (int i = 0; i < trackers.length; i++) {
      Object item = i < items.length ? items[i] : null;
      trackers[i] = item instanceof ModificationTracker tracker ? tracker : PsiModificationTracker.MODIFICATION_COUNT;
      counts[i] = trackers[i].getModificationCount();
    }
    dataHolder.putUserData(key, new CachedEntry(result.getValue(), trackers, counts));
    return result.getValue();
  }

  private record CachedEntry(Object value, ModificationTracker[] trackers, long[] counts) {
    boolean isUpToDate() {
      for (int i = 0; i < trackers.length; i++) {
        if (trackers[i].getModificationCount() != counts[i]) return false;
      }
      return true;
    }
  }
}
