// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;

import javax.swing.JComponent;
import java.util.List;

/** A popup: its title and content; showing it makes it the factory's shown popup, closing it tells the listeners. */
public final class JBPopup implements Disposable {
  private final JComponent myContent;
  private final String myTitle;
  private final List<JBPopupListener> myListeners;

  JBPopup(JComponent content, String title, List<JBPopupListener> listeners) {
    myContent = content;
    myTitle = title;
    myListeners = listeners;
  }

  public JComponent getContent() { return myContent; }

  public String getTitle() { return myTitle; }

  public void showInBestPositionFor(Editor editor) { JBPopupFactory.getInstance().shown(this); }

  public void cancel() {
    for (JBPopupListener listener : myListeners) listener.onClosed(new LightweightWindowEvent(this));
  }

  @Override
  public void dispose() {
  }
}
