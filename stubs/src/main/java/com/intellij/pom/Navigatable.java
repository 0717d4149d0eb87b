// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.pom;

public interface Navigatable {
  void navigate(boolean requestFocus);
}
