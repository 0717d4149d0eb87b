// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.actionSystem;

public interface DataProvider {
  Object getData(String dataId);
}
