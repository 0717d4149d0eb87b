// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.actionSystem;

/** The data of the place an action is invoked from, by data id. */
public interface DataContext {
  Object getData(String dataId);
}
