// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ui.content;

import javax.swing.JComponent;

public final class ContentFactory {
  private static final ContentFactory INSTANCE = new ContentFactory();

  public static ContentFactory getInstance() { return INSTANCE; }

  public Content createContent(JComponent component, String displayName, boolean isLockable) { return new Content(component); }
}
