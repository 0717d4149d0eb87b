// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.diagram;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.project.Project;

/** Shows a diagram's data model: here it holds the provider, the model and a plain view. */
public class DiagramBuilder implements Disposable {
  private final Project myProject;
  private final DiagramProvider<?> myProvider;
  private final DiagramDataModel<?> myDataModel;
  private final DiagramPresentationModel myPresentationModel = new DiagramPresentationModel();
  private final Graph2DView myView = new Graph2DView();

  public DiagramBuilder(Project project, DiagramProvider<?> provider, DiagramDataModel<?> dataModel) {
    myProject = project;
    myProvider = provider;
    myDataModel = dataModel;
    myView.setOwner(this);
  }

  public Project getProject() { return myProject; }

  public DiagramProvider<?> getProvider() { return myProvider; }

  public DiagramDataModel<?> getDataModel() { return myDataModel; }

  public DiagramPresentationModel getPresentationModel() { return myPresentationModel; }

  public Graph2DView getView() { return myView; }

  /** Computes the model again. */
  public void updateGraph() { myDataModel.refreshDataModel(); }

  @Override
  public void dispose() { myDataModel.dispose(); }
}
