// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.diagram;

import com.intellij.diagram.presentation.DiagramLineType;

import java.awt.Polygon;
import java.awt.Shape;

public class DiagramRelationshipInfoAdapter implements DiagramRelationshipInfo {
  public static final Shape STANDARD = new Polygon(new int[]{0, -10, -10}, new int[]{0, 5, -5}, 3);
  public static final Shape DELTA = new Polygon(new int[]{0, -10, -10}, new int[]{0, 7, -7}, 3);

  private final String myName;
  private final DiagramLineType myLineType;
  private final String myLabel;

  public DiagramRelationshipInfoAdapter(String name, DiagramLineType lineType, String label) {
    myName = name;
    myLineType = lineType;
    myLabel = label;
  }

  public String getName() { return myName; }

  @Override
  public String getLabel() { return myLabel; }

  @Override
  public DiagramLineType getLineType() { return myLineType; }

  @Override
  public Shape getStartArrow() { return null; }
}
