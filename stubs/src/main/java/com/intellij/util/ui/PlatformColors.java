// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.ui;

import java.awt.Color;

public final class PlatformColors {
  public static final Color BLUE = new Color(0x589DF6);

  private PlatformColors() {
  }
}
