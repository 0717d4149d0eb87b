// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.graph.builder;

import com.intellij.openapi.graph.view.EdgeRealizer;
import com.intellij.openapi.graph.view.EditMode;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.NodeRealizer;

/** How the builder draws the model's nodes and edges. */
public abstract class GraphPresentationModel<N, E> {
  private GraphBuilder<N, E> myBuilder;

  public abstract NodeRealizer getNodeRealizer(N node);

  public abstract EdgeRealizer getEdgeRealizer(E edge);

  public boolean editNode(N node) { return false; }

  public boolean editEdge(E edge) { return false; }

  public String getNodeTooltip(N node) { return null; }

  public String getEdgeTooltip(E edge) { return null; }

  public void customizeSettings(Graph2DView view, EditMode editMode) {
  }

  public GraphBuilder<N, E> getGraphBuilder() { return myBuilder; }

  void setGraphBuilder(GraphBuilder<N, E> builder) { myBuilder = builder; }
}
