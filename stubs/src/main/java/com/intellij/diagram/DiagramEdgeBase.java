// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.diagram;

import java.awt.Color;
import java.util.Objects;

public abstract class DiagramEdgeBase<T> implements DiagramEdge<T> {
  private final DiagramNode<T> mySource;
  private final DiagramNode<T> myTarget;
  private final DiagramRelationshipInfo myRelationship;

  protected DiagramEdgeBase(DiagramNode<T> source, DiagramNode<T> target, DiagramRelationshipInfo relationship) {
    mySource = source;
    myTarget = target;
    myRelationship = relationship;
  }

  @Override
  public DiagramNode<T> getSource() { return mySource; }

  @Override
  public DiagramNode<T> getTarget() { return myTarget; }

  @Override
  public DiagramRelationshipInfo getRelationship() { return myRelationship; }

  @Override
  public Object getSourceAnchor() { return null; }

  @Override
  public Object getTargetAnchor() { return null; }

  @Override
  public String getName() { return myRelationship == null ? null : myRelationship.getLabel(); }

  @Override
  public Color getAnchorColor() { return null; }

  /** By the ends only, so that an equals of the ends and the kind agrees with it. */
  @Override
  public int hashCode() { return Objects.hash(mySource, myTarget); }
}
