// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.graph.base;

/** A node of a graph: its index there. */
public final class Node {
  private final int myIndex;

  public Node(int index) { myIndex = index; }

  public int index() { return myIndex; }
}
