// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ui;

import java.awt.Color;

/** A colour of the light theme (the host has no dark one). */
public class JBColor extends Color {
  public static final JBColor BLUE = new JBColor(Color.BLUE);
  public static final JBColor GRAY = new JBColor(Color.GRAY);
  public static final JBColor RED = new JBColor(Color.RED);
  public static final JBColor LIGHT_GRAY = new JBColor(Color.LIGHT_GRAY);
  public static final JBColor WHITE = new JBColor(Color.WHITE);

  private JBColor(Color color) { super(color.getRGB()); }

  public static Color foreground() { return Color.BLACK; }
}
