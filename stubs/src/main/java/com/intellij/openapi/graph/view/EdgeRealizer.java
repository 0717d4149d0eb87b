// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.graph.view;

import java.awt.Color;

/** How an edge is drawn: line, colour and arrows. */
public class EdgeRealizer {
  private LineType myLineType = LineType.LINE_1;
  private Color myLineColor = Color.BLACK;
  private Arrow mySourceArrow = Arrow.NONE;
  private Arrow myTargetArrow = Arrow.NONE;

  public void setLineType(LineType lineType) { myLineType = lineType; }

  public LineType getLineType() { return myLineType; }

  public void setLineColor(Color color) { myLineColor = color; }

  public Color getLineColor() { return myLineColor; }

  public void setSourceArrow(Arrow arrow) { mySourceArrow = arrow; }

  public Arrow getSourceArrow() { return mySourceArrow; }

  public void setTargetArrow(Arrow arrow) { myTargetArrow = arrow; }

  public Arrow getTargetArrow() { return myTargetArrow; }

  /** The arrow at the target. */
  public void setArrow(Arrow arrow) { myTargetArrow = arrow; }
}
