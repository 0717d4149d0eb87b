// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.project;

import com.intellij.openapi.util.UserDataHolder;

public interface Project extends UserDataHolder {
  String getName();

  String getBasePath();

  <T> T getService(Class<T> serviceClass);

  boolean isDisposed();
}
