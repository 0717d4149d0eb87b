// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ui;

import java.awt.Color;

public final class LightColors {
  public static final Color SLIGHTLY_GRAY = new Color(0xF5F5F5);

  private LightColors() {
  }
}
