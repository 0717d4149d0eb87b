// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.graph.builder;

import com.intellij.openapi.Disposable;

import java.util.Collection;

public abstract class GraphDataModel<N, E> implements Disposable {
  public abstract Collection<N> getNodes();

  public abstract Collection<E> getEdges();

  public abstract N getSourceNode(E edge);

  public abstract N getTargetNode(E edge);

  public abstract String getNodeName(N node);

  public abstract String getEdgeName(E edge);

  public abstract E createEdge(N from, N to);
}
