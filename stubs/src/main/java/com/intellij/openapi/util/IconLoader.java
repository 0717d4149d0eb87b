// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.util;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public final class IconLoader {
  private IconLoader() {
  }

  /** A blank 16x16 placeholder that remembers its path (printed by toString). */
  public static Icon getIcon(String path, Class<?> aClass) { return new PlaceholderIcon(path); }

  private record PlaceholderIcon(String path) implements Icon {
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() { return 16; }

    @Override
    public int getIconHeight() { return 16; }

    @Override
    public String toString() { return path; }
  }
}
