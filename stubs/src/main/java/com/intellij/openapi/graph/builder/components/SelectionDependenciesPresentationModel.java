// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.graph.builder.components;

import com.intellij.openapi.graph.builder.GraphPresentationModel;
import com.intellij.openapi.graph.view.Graph2D;

public abstract class SelectionDependenciesPresentationModel<N, E> extends GraphPresentationModel<N, E> {
  protected SelectionDependenciesPresentationModel(Graph2D graph, boolean showEdgeLabels) {
  }

  public void setShowEdgeLabels(boolean show) {
  }
}
