// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ui;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

/** Text fragments with their attributes, and an icon. */
public class SimpleColoredComponent extends JComponent {
  private final List<String> myFragments = new ArrayList<>();
  private final List<SimpleTextAttributes> myAttributes = new ArrayList<>();
  private Icon myIcon;

  public void clear() {
    myFragments.clear();
    myAttributes.clear();
    myIcon = null;
  }

  public void setIcon(Icon icon) { myIcon = icon; }

  public Icon getIcon() { return myIcon; }

  public void append(String fragment) { append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES); }

  public void append(String fragment, SimpleTextAttributes attributes) {
    myFragments.add(fragment);
    myAttributes.add(attributes);
  }

  public List<String> getFragments() { return myFragments; }

  public List<SimpleTextAttributes> getAttributes() { return myAttributes; }

  @Override
  public String toString() { return String.join("", myFragments); }
}
