// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.graph.builder.renderer;

import javax.swing.JPanel;
import java.awt.Color;

public class GradientFilledPanel extends JPanel {
  public GradientFilledPanel(Color color) { setBackground(color); }
}
