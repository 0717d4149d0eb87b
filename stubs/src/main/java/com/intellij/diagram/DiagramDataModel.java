// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.diagram;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;

import java.util.Collection;

/** The nodes and edges of one diagram, computed by the provider's model. */
public abstract class DiagramDataModel<T> implements Disposable {
  private final Project myProject;
  private final DiagramProvider<T> myProvider;

  protected DiagramDataModel(Project project, DiagramProvider<T> provider) {
    myProject = project;
    myProvider = provider;
  }

  public Project getProject() { return myProject; }

  public DiagramProvider<T> getProvider() { return myProvider; }

  /** The categories shown: the provider's content manager. */
  public DiagramNodeContentManager getNodeContentManager() { return myProvider.getNodeContentManager(); }

  public abstract Collection<? extends DiagramNode<T>> getNodes();

  public abstract Collection<? extends DiagramEdge<T>> getEdges();

  public abstract String getNodeName(DiagramNode<T> node);

  public abstract DiagramNode<T> addElement(T element);

  /** An edge drawn by the user from one node to another; none unless the model makes one. */
  public DiagramEdge<T> createEdge(DiagramNode<T> from, DiagramNode<T> to) { return null; }

  public abstract void refreshDataModel();

  public abstract ModificationTracker getModificationTracker();
}
