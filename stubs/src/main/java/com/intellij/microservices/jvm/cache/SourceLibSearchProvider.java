// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.microservices.jvm.cache;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.search.GlobalSearchScope;

/** A search whose result UastCachedSearchUtils keeps per holder; each provider object has its own cache slot. */
public final class SourceLibSearchProvider<T, C> {
  private final Searcher<T, C> mySearcher;
  final Key<Object> myCacheKey;

  public SourceLibSearchProvider(String id, Searcher<T, C> searcher) {
    mySearcher = searcher;
    myCacheKey = Key.create(id);
  }

  T search(Project project, C context, GlobalSearchScope scope) { return mySearcher.search(project, context, scope); }

  @FunctionalInterface
  public interface Searcher<T, C> {
    T search(Project project, C context, GlobalSearchScope scope);
  }
}
