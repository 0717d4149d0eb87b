// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.diagram;

import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** A kind of diagram, registered as {@code com.intellij.diagram.Provider}: its parts and its data model. */
public abstract class DiagramProvider<T> {
  public abstract String getID();

  public abstract String getPresentableName();

  public abstract DiagramEdgeCreationPolicy<T> getEdgeCreationPolicy();

  public abstract DiagramColorManager getColorManager();

  public abstract DiagramExtras<T> getExtras();

  public abstract DiagramNodeContentManager getNodeContentManager();

  public abstract DiagramElementManager<T> getElementManager();

  public abstract DiagramVfsResolver<T> getVfsResolver();

  public abstract DiagramDataModel<T> createDataModel(Project project, T element, VirtualFile file, DiagramPresentationModel presentationModel);
}
