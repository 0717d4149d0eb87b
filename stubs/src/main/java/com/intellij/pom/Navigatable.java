// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.pom;

/** Something the IDE can navigate to (PSI members are). */
public interface Navigatable {
}
