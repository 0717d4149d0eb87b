// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ui.content;

import javax.swing.JComponent;

/** One tab of a tool window: its component. */
public final class Content {
  private final JComponent myComponent;

  Content(JComponent component) { myComponent = component; }

  public JComponent getComponent() { return myComponent; }
}
