// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.graph.view;

import com.intellij.openapi.graph.base.Node;

import java.util.ArrayList;
import java.util.List;

/** The nodes with their realizers, and the edges' realizers. */
public final class Graph2D {
  private final List<Node> myNodes = new ArrayList<>();
  private final List<NodeRealizer> myRealizers = new ArrayList<>();
  private Graph2DView myView;

  public Node createNode(NodeRealizer realizer) {
    Node node = new Node(myNodes.size());
    myNodes.add(node);
    myRealizers.add(realizer);
    realizer.setNode(node);
    return node;
  }

  public Node[] getNodeArray() { return myNodes.toArray(new Node[0]); }

  public NodeRealizer getRealizer(Node node) { return myRealizers.get(node.index()); }

  public void setSelected(Node node, boolean selected) { getRealizer(node).setSelected(selected); }

  public void setCurrentView(Graph2DView view) { myView = view; }

  public Graph2DView getCurrentView() { return myView; }
}
