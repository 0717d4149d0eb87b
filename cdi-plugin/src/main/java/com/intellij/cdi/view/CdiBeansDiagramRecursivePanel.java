/*
 * Shows a UML diagram of the selected CDI bean on the right side of the finder panel when the
 * project's CDI view settings have the graph turned on, and falls back to the default component
 * otherwise. The diagram builder made for the latest graph is kept in a field. That field is used
 * to answer data requests and to refresh the diagram whenever the second component changes. The
 * show-graph action is added to the shared action group on construction and removed again on
 * dispose.
 */
package com.intellij.cdi.view;

import com.intellij.cdi.CdiProjectComponent;
import com.intellij.cdi.beans.AbstractCdiBeanDescriptor;
import com.intellij.cdi.beans.ManagedBeanDescriptor;
import com.intellij.cdi.beans.ProducerBeanDescriptor;
import com.intellij.cdi.diagram.CdiDiagramProvider;
import com.intellij.cdi.toolWindow.tree.nodes.CdiViewSettings;
import com.intellij.cdi.view.actions.ShowGraphAction;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.graph.builder.util.GraphViewUtil;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Disposer;
import com.intellij.psi.PsiClass;
import com.intellij.ui.FinderRecursivePanel;
import com.intellij.ui.JBColor;
import com.intellij.uml.UmlFileEditorImpl;
import com.intellij.uml.UmlGraphBuilderFactory;
import com.intellij.uml.components.UmlGraphZoomableViewport;
import com.intellij.uml.utils.UmlUtils;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiBeansDiagramRecursivePanel extends CdiBeansRecursivePanel {
  /**
   * Stays null until the first graph view is built; each later graph replaces it, and nothing here
   * resets it to null.
   */
  @Nullable
  private DiagramBuilder builder;
  private final ShowGraphAction myShowGraphAction;
  private final CdiDiagramProvider myProvider;

  public CdiBeansDiagramRecursivePanel(@NotNull final FinderRecursivePanel parent,
                                       @Nullable final Module module,
                                       @NotNull final DefaultActionGroup actions,
                                       @NotNull final CdiDiagramProvider provider) {
      super(parent, module, actions);
      myProvider = provider;
      myShowGraphAction = new ShowGraphAction(this);
      actions.add(myShowGraphAction);
  }

  @Nullable
  @Override
  protected JComponent createRightComponent(final AbstractCdiBeanDescriptor beanDescriptor) {
    // The setting is read on every call, so toggling it applies the next time a right component is
    // built; any exception while building the graph leads to the default component instead.
    if (isShowGraph()) {
        try {
            return createGraphView(beanDescriptor);
        } catch (Exception e) {
          // fall back to the default component
        }
    }

    return super.createRightComponent(beanDescriptor);
  }

  public JComponent createGraphView(AbstractCdiBeanDescriptor beanDescriptor) {
     // producers are shown in the graph of their declaring class
     if (beanDescriptor instanceof ProducerBeanDescriptor) {
       // If the producer has no containing class, the producer descriptor itself is passed to the
       // builder unchanged.
       final PsiClass aClass = beanDescriptor.getAnnotatedItem().getContainingClass();
       if (aClass != null) {
         beanDescriptor = new ManagedBeanDescriptor(aClass);
       }
     }

     final DisposablePanel panel = new DisposablePanel(new BorderLayout(), this);

     builder = UmlGraphBuilderFactory.create(getProject(), myProvider, beanDescriptor, null);
     // Registering the builder under the panel means disposing the panel, which is itself tied to
     // this finder panel, also disposes the builder.
     Disposer.register(panel, builder);

     builder.getView().setFitContentOnResize(true);

     panel.add(createSimpleBeanGraphView(builder), BorderLayout.CENTER);

     return panel;

  }

  @Override
  @Nullable
  public Object getData(@NonNls final String dataId) {
    // Data requests go to the diagram only while the graph is on and a builder exists; otherwise
    // the finder panel answers them.
    if(builder != null && isShowGraph())
      return UmlFileEditorImpl.getData(dataId, builder);

    return super.getData(dataId);
  }

  @Override
  public void dispose() {
    super.dispose();
    // The action was added to the shared group in the constructor, so it is taken out here to
    // avoid leaving it in the group after disposal.
    myActions.remove(myShowGraphAction);
  }

  public boolean isShowGraph() {
    final CdiViewSettings viewSettings = CdiProjectComponent.getInstance(getProject()).getState();
    return viewSettings != null && viewSettings.showGraph;
  }

  @Override
  public void setSecondComponent(@Nullable final JComponent component) {
    super.setSecondComponent(component);
    // Refreshes the model of the most recently created builder after each component swap.
    UmlUtils.refreshDataModelInSmartMode(builder);
  }

  private JComponent createSimpleBeanGraphView(@NotNull final DiagramBuilder builder) {
    builder.getPresentationModel().registerActions();

    final Graph2DView view = builder.getView();

    // Makes data requests raised inside the graph view reach this panel's getData.
    GraphViewUtil.addDataProvider(view, this);

    view.getCanvasComponent().setBackground(JBColor.GRAY);

    return new UmlGraphZoomableViewport(builder);
  }
}
