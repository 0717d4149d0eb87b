// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;

/** What an action shows: text, icon, whether it is enabled and visible. */
public final class Presentation {
  private String myText;
  private Icon myIcon;
  private boolean myEnabled = true;
  private boolean myVisible = true;

  public String getText() { return myText; }

  public void setText(String text) { myText = text; }

  public Icon getIcon() { return myIcon; }

  public void setIcon(Icon icon) { myIcon = icon; }

  public boolean isEnabled() { return myEnabled; }

  public void setEnabled(boolean enabled) { myEnabled = enabled; }

  public boolean isVisible() { return myVisible; }

  public void setVisible(boolean visible) { myVisible = visible; }
}
