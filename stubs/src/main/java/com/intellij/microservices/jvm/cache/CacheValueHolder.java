// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.microservices.jvm.cache;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.function.Supplier;

/** What a cached search runs for: the object that keeps the cache, its project, its context and the scope searched. */
public final class CacheValueHolder<C> {
  private final UserDataHolder myDataHolder;
  private final Project myProject;
  private final C myContext;
  private final Supplier<GlobalSearchScope> myScope;

  public CacheValueHolder(UserDataHolder dataHolder, Project project, C context, Supplier<GlobalSearchScope> scope) {
    myDataHolder = dataHolder;
    myProject = project;
    myContext = context;
    myScope = scope;
  }

  public UserDataHolder getDataHolder() { return myDataHolder; }

  public Project getProject() { return myProject; }

  public C getContext() { return myContext; }

  public GlobalSearchScope getScope() { return myScope.get(); }
}
