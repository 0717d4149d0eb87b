// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ui;

import javax.swing.Icon;
import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.List;

/** Text fragments. */
public class SimpleColoredComponent extends JComponent {
  private final List<String> myFragments = new ArrayList<>();

  public void clear() {
    myFragments.clear();
  }

  public void setIcon(Icon icon) {
  }

  public void append(String fragment) { append(fragment, SimpleTextAttributes.REGULAR_ATTRIBUTES); }

  public void append(String fragment, SimpleTextAttributes attributes) {
    myFragments.add(fragment);
  }

  @Override
  public String toString() { return String.join("", myFragments); }
}
