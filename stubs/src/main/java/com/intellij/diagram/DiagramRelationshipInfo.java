// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;

import java.awt.Shape;

/** How an edge is drawn: its label, line and arrow at the start. */
public interface DiagramRelationshipInfo {
  String getLabel();

  DiagramLineType getLineType();

  Shape getStartArrow();
}
