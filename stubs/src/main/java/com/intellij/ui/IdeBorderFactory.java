// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public final class IdeBorderFactory {
  private IdeBorderFactory() {
  }

  public static Border createEmptyBorder(int top, int left, int bottom, int right) { return BorderFactory.createEmptyBorder(top, left, bottom, right); }
}
