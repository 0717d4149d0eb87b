// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.module;

public final class ModuleServiceManager {
  private ModuleServiceManager() {
  }

  public static <T> T getService(Module module, Class<T> serviceClass) { return module.getService(serviceClass); }
}
