// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.graph.builder;

import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;

public final class GraphBuilderFactory {
  private final Project myProject;

  private GraphBuilderFactory(Project project) { myProject = project; }

  /**
   * This stub makes a new factory on each call, while the platform returns the project's single
   * service.
   */
  public static GraphBuilderFactory getInstance(Project project) { return new GraphBuilderFactory(project); }

  public <N, E> GraphBuilder<N, E> createGraphBuilder(Graph2D graph, Graph2DView view, GraphDataModel<N, E> model,
                                                      GraphPresentationModel<N, E> presentation) {
    return new GraphBuilder<>(myProject, graph, view, model, presentation);
  }
}
