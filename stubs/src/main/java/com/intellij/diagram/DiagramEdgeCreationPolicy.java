// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.diagram;

/** Which nodes an edge drawn by the user may start and end at. */
public interface DiagramEdgeCreationPolicy<T> {
  boolean acceptSource(DiagramNode<T> source);

  boolean acceptTarget(DiagramNode<T> target);
}
