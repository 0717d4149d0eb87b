// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.ui.popup;

import javax.swing.JComponent;

public final class ComponentPopupBuilder {
  private final JComponent myContent;
  private String myTitle;

  ComponentPopupBuilder(JComponent content) { myContent = content; }

  public ComponentPopupBuilder setTitle(String title) {
    myTitle = title;
    return this;
  }

  /**
   * These setters and addListener drop their argument, unlike the platform builder, so added
   * listeners never fire.
   */
  public ComponentPopupBuilder setResizable(boolean resizable) { return this; }

  public ComponentPopupBuilder setFocusable(boolean focusable) { return this; }

  public ComponentPopupBuilder setMovable(boolean movable) { return this; }

  public ComponentPopupBuilder setTitleIcon(ActiveIcon icon) { return this; }

  public ComponentPopupBuilder setCancelOnOtherWindowOpen(boolean cancel) { return this; }

  public ComponentPopupBuilder setAlpha(float alpha) { return this; }

  public ComponentPopupBuilder setRequestFocus(boolean requestFocus) { return this; }

  public ComponentPopupBuilder addListener(JBPopupListener listener) {
    return this;
  }

  public JBPopup createPopup() { return new JBPopup(myContent, myTitle); }
}
