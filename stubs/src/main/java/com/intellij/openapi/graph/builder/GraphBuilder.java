// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.graph.builder;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.view.EdgeRealizer;
import com.intellij.openapi.graph.view.EditMode;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Puts a model's nodes, and the edges between them, into a graph, drawn by the presentation. */
public final class GraphBuilder<N, E> implements Disposable {
  private final Project myProject;
  private final Graph2D myGraph;
  private final Graph2DView myView;
  private final GraphDataModel<N, E> myModel;
  private final GraphPresentationModel<N, E> myPresentation;
  private final List<N> myNodeObjects = new ArrayList<>();
  private final Map<E, EdgeRealizer> myEdges = new HashMap<>();
  private final List<E> myEdgeObjects = new ArrayList<>();

  GraphBuilder(Project project, Graph2D graph, Graph2DView view, GraphDataModel<N, E> model, GraphPresentationModel<N, E> presentation) {
    myProject = project;
    myGraph = graph;
    myView = view;
    myModel = model;
    myPresentation = presentation;
    presentation.setGraphBuilder(this);
    graph.setCurrentView(view);
    view.setOwner(this);
  }

  public void initialize() {
    Set<N> nodes = new LinkedHashSet<>(myModel.getNodes());
    List<E> edges = new ArrayList<>(myModel.getEdges());
    edges.removeIf(edge -> !nodes.contains(myModel.getSourceNode(edge)) || !nodes.contains(myModel.getTargetNode(edge)));
    for (N node : nodes) {
      myNodeObjects.add(node);
      myGraph.createNode(myPresentation.getNodeRealizer(node));
    }
    // Edges are only stored here with their realizers and are never added to the Graph2D, which
    // has no edges in this stub; the platform's builder creates them in the graph.
    for (E edge : edges) {
      myEdgeObjects.add(edge);
      myEdges.put(edge, myPresentation.getEdgeRealizer(edge));
    }
    myPresentation.customizeSettings(myView, new EditMode());
  }

  public Project getProject() { return myProject; }

  public Graph2D getGraph() { return myGraph; }

  public Graph2DView getView() { return myView; }

  public GraphDataModel<N, E> getGraphDataModel() { return myModel; }

  public GraphPresentationModel<N, E> getGraphPresentationModel() { return myPresentation; }

  public N getNodeObject(Node node) { return node.index() < myNodeObjects.size() ? myNodeObjects.get(node.index()) : null; }

  public String getNodeName(N node) { return myModel.getNodeName(node); }

  public List<E> getEdgeObjects() { return myEdgeObjects; }

  public EdgeRealizer getEdgeRealizer(E edge) { return myEdges.get(edge); }

  @Override
  public void dispose() {
  }
}
