// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.pom;

/** Something the IDE can navigate to (PSI members are); the headless host has no editor to open. */
public interface Navigatable {
  default void navigate(boolean requestFocus) {
  }
}
