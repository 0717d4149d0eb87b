// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.navigation;

/** An entry of a "go to" list. */
public interface NavigationItem {
  String getName();
}
