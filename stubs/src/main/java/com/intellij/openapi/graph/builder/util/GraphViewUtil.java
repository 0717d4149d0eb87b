// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.graph.builder.util;

import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.NodeCellRenderer;
import com.intellij.openapi.graph.view.NodeRealizer;

public final class GraphViewUtil {
  private GraphViewUtil() {
  }

  public static NodeRealizer createNodeRealizer(String name, NodeCellRenderer renderer) { return new NodeRealizer(name, renderer); }

  public static void addDataProvider(Graph2DView view, DataProvider provider) { view.addDataProvider(provider); }
}
