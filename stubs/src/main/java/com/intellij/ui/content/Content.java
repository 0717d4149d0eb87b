// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ui.content;

import javax.swing.JComponent;

/** One tab of a tool window: its component and name. */
public final class Content {
  private final JComponent myComponent;
  private final String myDisplayName;

  Content(JComponent component, String displayName) {
    myComponent = component;
    myDisplayName = displayName;
  }

  public JComponent getComponent() { return myComponent; }

  public String getDisplayName() { return myDisplayName; }
}
