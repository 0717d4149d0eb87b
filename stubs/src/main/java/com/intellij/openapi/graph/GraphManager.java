// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.graph;

import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.PolyLineEdgeRealizer;

/** Makes the plain graph holders. */
public final class GraphManager {
  private static final GraphManager INSTANCE = new GraphManager();

  public static GraphManager getGraphManager() { return INSTANCE; }

  public Graph2D createGraph2D() { return new Graph2D(); }

  public Graph2DView createGraph2DView() { return new Graph2DView(); }

  public PolyLineEdgeRealizer createPolyLineEdgeRealizer() { return new PolyLineEdgeRealizer(); }
}
