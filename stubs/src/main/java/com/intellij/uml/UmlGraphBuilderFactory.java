// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class UmlGraphBuilderFactory {
  private UmlGraphBuilderFactory() {
  }

  /** The provider's data model for the element, computed, in a builder. */
  public static <T> DiagramBuilder create(Project project, DiagramProvider<T> provider, T element, VirtualFile file) {
    DiagramDataModel<T> model = provider.createDataModel(project, element, file, null);
    model.refreshDataModel();
    return new DiagramBuilder(project, provider, model);
  }
}
