// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.ui.popup;

import javax.swing.JComponent;

/** Makes popups and keeps the one shown last, for the host to print. */
public final class JBPopupFactory {
  private static final JBPopupFactory INSTANCE = new JBPopupFactory();
  private JBPopup myShown;

  public static JBPopupFactory getInstance() { return INSTANCE; }

  public ComponentPopupBuilder createComponentPopupBuilder(JComponent content, JComponent preferableFocusComponent) {
    return new ComponentPopupBuilder(content);
  }

  void shown(JBPopup popup) { myShown = popup; }

  /** The popup shown last, if any; forgets it. */
  public JBPopup takeShown() {
    JBPopup shown = myShown;
    myShown = null;
    return shown;
  }
}
