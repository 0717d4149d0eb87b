/*
 * Registers the CDI dependency diagram with the diagram framework. It supplies its ID, display
 * name, icon, edge policy and one instance of each manager. The managers are created together with
 * the provider, and each getter returns its stored instance on every call rather than building a
 * new one. A data model is built per request from the project, an optional virtual file and an
 * optional root bean.
 */
package com.intellij.cdi.diagram;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.diagram.managers.CdiDiagramCategoryManager;
import com.intellij.cdi.diagram.managers.CdiDiagramColorManager;
import com.intellij.cdi.diagram.managers.CdiDiagramElementManager;
import com.intellij.cdi.diagram.managers.CdiDiagramExtras;
import com.intellij.cdi.diagram.managers.CdiDiagramRelationshipManager;
import com.intellij.cdi.diagram.managers.CdiDiagramVfsResolver;
import com.intellij.cdi.diagram.managers.CdiDiagramVisibilityManager;
import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdgeCreationPolicy;
import com.intellij.diagram.DiagramElementManager;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationshipManager;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.diagram.DiagramVisibilityManager;
import com.intellij.diagram.extras.DiagramExtras;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import icons.CdiCoreIcons;

import javax.swing.Icon;

import org.intellij.lang.annotations.Pattern;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiDiagramProvider extends DiagramProvider<CdiBeanDescriptor> {

  /**
   * getID returns this value, and it must stay within the letters, digits, underscore and hyphen
   * allowed by the pattern on getID.
   */
  public static final String ID = "Cdi";
  /**
   * These instances are made once per provider. The getters below hand out these same objects, so
   * every caller shares them.
   */
  private CdiDiagramVisibilityManager myVisibilityManager = new CdiDiagramVisibilityManager();
  private CdiDiagramCategoryManager myCategoryManager = new CdiDiagramCategoryManager();
  private CdiDiagramElementManager myElementManager = new CdiDiagramElementManager();
  private CdiDiagramVfsResolver myVfsResolver = new CdiDiagramVfsResolver();
  private CdiDiagramRelationshipManager myRelationshipManager = new CdiDiagramRelationshipManager();
  private DiagramExtras<CdiBeanDescriptor> myDiagramExtras = new CdiDiagramExtras();
  private DiagramColorManager myColorManager = new CdiDiagramColorManager();

  @Pattern("[a-zA-Z0-9_-]*")
  public String getID() {
    return ID;
  }

  @Override
  public DiagramEdgeCreationPolicy<CdiBeanDescriptor> getEdgeCreationPolicy() {
    // A new policy object is built on each call. It accepts every node as both source and target,
    // so no endpoint is refused when an edge is drawn by hand.
    return new DiagramEdgeCreationPolicy<CdiBeanDescriptor>() {
      @Override
      public boolean acceptSource(@NotNull DiagramNode<CdiBeanDescriptor> source) {
        return true;
      }

      @Override
      public boolean acceptTarget(@NotNull DiagramNode<CdiBeanDescriptor> target) {
        return true;
      }
    };
  }

  @Override
  public DiagramColorManager getColorManager() {
    return myColorManager;
  }

  @NotNull
  @Override
  public DiagramExtras<CdiBeanDescriptor> getExtras() {
    return myDiagramExtras;
  }

  /**
   * Returns the stored instance rather than creating a new manager.
   */
  public DiagramVisibilityManager createVisibilityManager() {
    return myVisibilityManager;
  }

  @Override
  public DiagramNodeContentManager getNodeContentManager() {
    // The category manager fills the node content manager role.
    return myCategoryManager;
  }

  @Override
  public DiagramElementManager<CdiBeanDescriptor> getElementManager() {
    return myElementManager;
  }

  @Override
  public DiagramVfsResolver<CdiBeanDescriptor> getVfsResolver() {
    return myVfsResolver;
  }

  @Override
  public DiagramRelationshipManager<CdiBeanDescriptor> getRelationshipManager() {
    return myRelationshipManager;
  }


  public String getPresentableName() {
    return "CDI dependencies";
  }

  @Override
  public DiagramDataModel<CdiBeanDescriptor> createDataModel(@NotNull Project project,
                                                             @Nullable CdiBeanDescriptor element,
                                                             @Nullable VirtualFile virtualFile,
                                                             DiagramPresentationModel presentationModel) {
    // The data model constructor takes the virtual file before the element, the reverse of this
    // method's parameters. The element may be null.
    return new CdiDiagramDataModel(project, this, virtualFile, element);
  }

  @Override
  public Icon getActionIcon(boolean isPopup) {
    return CdiCoreIcons.Cdi;
  }
}
