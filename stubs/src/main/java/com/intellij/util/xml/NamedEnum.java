// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml;

/** An enum whose XML text is its value, not its constant's name. */
public interface NamedEnum {
  String getValue();
}
