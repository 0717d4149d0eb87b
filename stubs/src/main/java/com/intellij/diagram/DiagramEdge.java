// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.diagram;

import java.awt.Color;

public interface DiagramEdge<T> {
  DiagramNode<T> getSource();

  DiagramNode<T> getTarget();

  Object getSourceAnchor();

  Object getTargetAnchor();

  String getName();

  Color getAnchorColor();

  DiagramRelationshipInfo getRelationship();
}
