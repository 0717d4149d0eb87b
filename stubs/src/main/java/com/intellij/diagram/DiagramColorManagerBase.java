// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.diagram;

import com.intellij.openapi.project.Project;

import java.awt.Color;

public class DiagramColorManagerBase implements DiagramColorManager {
  public static final Color DEFAULT_EDGE_COLOR = Color.DARK_GRAY;

  @Override
  public Color getEdgeColor(DiagramEdge edge) { return DEFAULT_EDGE_COLOR; }

  @Override
  public Color getNodeBackground(Project project, Object nodeElement, boolean selected) { return NODE_BG_COLOR; }

  @Override
  public Color getNodeHeaderColor(DiagramBuilder builder, DiagramNode node) { return NODE_HEADER_COLOR; }
}
