// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.microservices.jvm.cache;

import com.intellij.psi.util.PsiModificationTracker;

public final class UastCachedSearchUtils {
  private UastCachedSearchUtils() {
  }

  /** The provider's result for the holder, computed again once the global modification counter has moved. */
  @SuppressWarnings("unchecked")
  public static <T, C> T computeWithCache(CacheValueHolder<C> holder, SourceLibSearchProvider<T, C> provider) {
    Object stored = holder.getDataHolder().getUserData(provider.myCacheKey);
    if (stored instanceof CachedResult cached && cached.count() == PsiModificationTracker.getGlobalCount()) {
      return (T)cached.value();
    }
    long count = PsiModificationTracker.getGlobalCount();
    T value = provider.search(holder.getProject(), holder.getContext(), holder.getScope());
    if (count == PsiModificationTracker.getGlobalCount()) {
      holder.getDataHolder().putUserData(provider.myCacheKey, new CachedResult(value, count));
    }
    return value;
  }

  private record CachedResult(Object value, long count) {
  }
}
