// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.search.GlobalSearchScope;

public interface Module extends UserDataHolder {
  Project getProject();

  String getName();

  boolean isDisposed();

  GlobalSearchScope getModuleContentScope();

  GlobalSearchScope getModuleWithDependenciesAndLibrariesScope(boolean includeTests);

  <T> T getService(Class<T> serviceClass);
}
