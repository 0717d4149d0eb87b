// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.graph.view;

import com.intellij.openapi.graph.base.Node;

/** How a node is drawn: by its cell renderer. */
public class NodeRealizer {
  private final String myName;
  private final NodeCellRenderer myRenderer;
  private Node myNode;
  private boolean mySelected;

  public NodeRealizer(String name, NodeCellRenderer renderer) {
    myName = name;
    myRenderer = renderer;
  }

  public String getName() { return myName; }

  public NodeCellRenderer getRenderer() { return myRenderer; }

  public Node getNode() { return myNode; }

  void setNode(Node node) { myNode = node; }

  public boolean isSelected() { return mySelected; }

  public void setSelected(boolean selected) { mySelected = selected; }
}
