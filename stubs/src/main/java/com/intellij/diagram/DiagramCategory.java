// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.diagram;

import javax.swing.Icon;

/** A kind of content that a diagram's toolbar switches on and off. */
public class DiagramCategory {
  private final String myName;
  private final Icon myIcon;

  public DiagramCategory(String name, Icon icon) {
    myName = name;
    myIcon = icon;
  }

  public String getName() { return myName; }

  public Icon getIcon() { return myIcon; }

  @Override
  public String toString() { return myName; }
}
