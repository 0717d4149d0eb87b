// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;

import javax.swing.JComponent;

/** A popup: its title and content; showing it makes it the factory's shown popup. */
public final class JBPopup implements Disposable {
  private final JComponent myContent;
  private final String myTitle;

  JBPopup(JComponent content, String title) {
    myContent = content;
    myTitle = title;
  }

  public JComponent getContent() { return myContent; }

  public String getTitle() { return myTitle; }

  public void showInBestPositionFor(Editor editor) { JBPopupFactory.getInstance().shown(this); }

  @Override
  public void dispose() {
  }
}
