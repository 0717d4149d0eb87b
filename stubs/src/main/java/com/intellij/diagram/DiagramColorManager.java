// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.diagram;

import com.intellij.openapi.project.Project;

import java.awt.Color;

public interface DiagramColorManager {
  Color NODE_HEADER_COLOR = new Color(0xE0E8F8);
  Color NODE_BG_COLOR = new Color(0xF8F8F8);

  Color getEdgeColor(DiagramEdge edge);

  Color getNodeBackground(Project project, Object nodeElement, boolean selected);

  Color getNodeHeaderColor(DiagramBuilder builder, DiagramNode node);
}
