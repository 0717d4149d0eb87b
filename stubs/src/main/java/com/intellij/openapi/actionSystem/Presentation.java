// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

/** The text, icon, visibility and enabled state of an action at one place. */
public final class Presentation {
  private String myText;
  private Icon myIcon;
  private boolean myVisible = true;
  private boolean myEnabled = true;

  public String getText() { return myText; }

  public void setText(String text) { myText = text; }

  public Icon getIcon() { return myIcon; }

  public void setIcon(Icon icon) { myIcon = icon; }

  public boolean isVisible() { return myVisible; }

  public void setVisible(boolean visible) { myVisible = visible; }

  public boolean isEnabled() { return myEnabled; }

  public void setEnabled(boolean enabled) { myEnabled = enabled; }
}
