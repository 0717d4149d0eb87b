// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.microservices.jvm.cache;

import com.intellij.openapi.module.Module;
import com.intellij.psi.search.GlobalSearchScope;

public final class ScopedCacheValueHolders {
  private ScopedCacheValueHolders() {
  }

  /** The module searched with its dependencies and libraries; the cache lives in the module. */
  public static CacheValueHolder<Module> asCacheValueHolder(Module module) {
    return new CacheValueHolder<>(module, module.getProject(), module,
                                  () -> GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));
  }
}
