// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ui.treeStructure;

import com.intellij.ide.projectView.PresentationData;

import java.util.Arrays;

/**
 * A node of a tree: its children are computed when asked for, its presentation by {@link #update}. Nodes of one
 * class with equal equality objects are equal.
 */
public abstract class SimpleNode {
  private final SimpleNode myParent;

  protected SimpleNode(SimpleNode parent) { myParent = parent; }

  public SimpleNode getParent() { return myParent; }

  public abstract SimpleNode[] getChildren();

  protected void update(PresentationData presentation) {
  }

  /** A fresh presentation, filled by {@link #update}. */
  public final PresentationData getPresentation() {
    // Rebuilt each call; the platform's node keeps one, refreshed by update.
    PresentationData presentation = new PresentationData();
    update(presentation);
    return presentation;
  }

  /** Siblings are ordered by weight. */
  public int getWeight() { return 10; }

  public Object[] getEqualityObjects() { return new Object[]{this}; }

  @Override
  public boolean equals(Object o) {
    return o == this || o != null && o.getClass() == getClass() && Arrays.equals(getEqualityObjects(), ((SimpleNode)o).getEqualityObjects());
  }

  @Override
  public int hashCode() {
    Object[] objects = getEqualityObjects();
    return objects.length == 1 && objects[0] == this ? System.identityHashCode(this) : Arrays.hashCode(objects);
  }
}
