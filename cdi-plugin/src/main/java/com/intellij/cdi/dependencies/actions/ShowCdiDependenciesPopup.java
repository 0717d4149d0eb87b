/*
 * Shows an editor popup with a CDI bean dependency diagram for the class at the caret. The action
 * is enabled only in Java files of modules with CDI installed, and only when a class can be found
 * at the caret. On invoke, the graph component is built under a cancellable modal progress inside
 * a read action. Then a popup is created around it, the target class's node is selected, and the
 * popup is sized, shown and fitted. The graph component is disposed when the popup closes, and the
 * builder is registered to be disposed with the popup.
 */
package com.intellij.cdi.dependencies.actions;

import com.intellij.cdi.dependencies.CdiDependenciesGraphComponent;
import com.intellij.cdi.dependencies.edges.CdiEdge;
import com.intellij.cdi.dependencies.nodes.CdiNode;
import com.intellij.cdi.resources.CdiBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.codeInsight.TargetElementUtil;
import com.intellij.codeInsight.actions.CodeInsightAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.graph.GraphUtil;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.ActiveIcon;
import com.intellij.openapi.ui.popup.ComponentPopupBuilder;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupAdapter;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.ThrowableComputable;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiJavaFile;
import com.intellij.psi.util.PsiTreeUtil;

import icons.CdiCoreIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ShowCdiDependenciesPopup extends CodeInsightAction {
  @Override
  public void update(AnActionEvent e) {
    // The enabled state comes from the base class update, which consults isValidForFile below, so
    // it must run before visibility is copied from it.
    super.update(e);
    e.getPresentation().setIcon(CdiCoreIcons.Cdi);
    // Makes the action disappear rather than show greyed out wherever it does not apply.
    e.getPresentation().setVisible(e.getPresentation().isEnabled());
    e.getPresentation().setText(CdiBundle.message("show.bean.dependencies.diagramm"));
  }

  @NotNull
  protected CodeInsightActionHandler getHandler() {
    return new CodeInsightActionHandler() {
      public void invoke(@NotNull Project project,
                         @NotNull Editor editor, @NotNull PsiFile file) {
        // isValidForFile only enables the action for PsiJavaFile, so this holds whenever the
        // handler is reached through the action.
        assert file instanceof PsiJavaFile;
        showDependenciesPopup(editor);
      }

      // Graph building takes its own read action under a progress dialog in createGraphComponent,
      // so no write action is needed here.
      public boolean startInWriteAction() {
        return false;
      }
    };
  }

  private static void showDependenciesPopup(Editor editor) {
    final PsiClass targetClass = getTargetClass(editor);
    // A null graph component means the user cancelled the progress dialog; nothing is shown then.
    if (targetClass != null) {
      final CdiDependenciesGraphComponent graphComponent = createGraphComponent(targetClass);
      if (graphComponent != null) {
        JBPopup popup = createPopup(graphComponent, CdiBundle.message("bean.dependencies.popup.title", targetClass.getName()));
        GraphBuilder<CdiNode, CdiEdge> builder = graphComponent.getBuilder();
        // Selection is set before sizing and showing so the target bean is highlighted when the
        // popup first appears.
        setNodeSelection(targetClass, builder);
        GraphUtil.setBestPopupSizeForGraph(popup, builder);
        popup.showInBestPositionFor(editor);
        // Fitting happens after the popup is shown and the view has a real size; scroll bar
        // visibility is adjusted after that, for the fitted view.
        builder.getView().fitContent();
        adjustScrollBar(builder);
        // Ties the builder's lifetime to the popup, while the graph component itself is disposed
        // by the close listener in createPopup.
        Disposer.register(popup, builder);
      }
    }
  }

  /**
   * Selects every node whose CdiNode identifies the target class and deselects the other nodes;
   * nodes with no CdiNode keep their current selection state.
   */
  private static void setNodeSelection(final PsiClass targetClass, GraphBuilder<CdiNode, CdiEdge> builder) {
    Graph2D graph = builder.getGraph();
    for (Node n : graph.getNodeArray()) {
      CdiNode nodeObject = builder.getNodeObject(n);
      if (nodeObject != null) {
        boolean selected = targetClass.equals(nodeObject.getIdentifyingElement());
        graph.setSelected(n, selected);
      }
    }
  }

  @Nullable
  private static PsiClass getTargetClass(Editor editor) {
    // Resolves the caret position to either a referenced element or a declaration whose name is
    // under the caret.
    PsiElement element = TargetElementUtil.getInstance().findTargetElement(editor,
                                                                           TargetElementUtil.REFERENCED_ELEMENT_ACCEPTED |
                                                                           TargetElementUtil.ELEMENT_NAME_ACCEPTED,
                                                                           editor.getCaretModel().getOffset());
    // With the caret on a type reference to Bar this returns Bar; with it on a method name inside
    // Foo, the enclosing class Foo is returned.
    if (element instanceof PsiClass) {
      return (PsiClass)element;
    } else
      return element == null ? null : PsiTreeUtil.getParentOfType(element, PsiClass.class);
  }

  private static void adjustScrollBar(GraphBuilder<CdiNode, CdiEdge> builder) {
    Graph2DView graph2d = (Graph2DView)builder.getGraph().getCurrentView();
    graph2d.adjustScrollBarVisibility();
    graph2d.adjustScrollBarVisibility();
  }

  @Nullable
  private static CdiDependenciesGraphComponent createGraphComponent(final PsiClass targetClass) {
    // A one-element array lets the anonymous Runnable hand its result back to this method; it
    // stays null if the user cancels.
    final CdiDependenciesGraphComponent[] graphComponent = new CdiDependenciesGraphComponent[1];
    ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
      public void run() {
        // PSI is read on the progress thread, so construction must happen inside a read action.
        graphComponent[0] = ReadAction.compute(new ThrowableComputable<CdiDependenciesGraphComponent, RuntimeException>() {
          @Override
          public CdiDependenciesGraphComponent compute() {
            return new CdiDependenciesGraphComponent(targetClass);
          }
        });
      }
    }, CdiBundle.message("generating.bean.dependencies.diagramm"), true, targetClass.getProject());
    return graphComponent[0];
  }

  private static JBPopup createPopup(final CdiDependenciesGraphComponent graphComponent, final String title) {

    // The graph component is both the content and the component that takes focus when the popup
    // opens.
    ComponentPopupBuilder popupBuilder = JBPopupFactory.getInstance().createComponentPopupBuilder(graphComponent, graphComponent);
    popupBuilder.setResizable(true)
      .setFocusable(true)
      .setMovable(true)
      .setTitle(title)
      .setTitleIcon(new ActiveIcon(CdiCoreIcons.Cdi, CdiCoreIcons.Cdi))
      .setCancelOnOtherWindowOpen(true).setAlpha(.15f)
      .setRequestFocus(true);
    popupBuilder.addListener(new JBPopupAdapter() {
      public void onClosed(LightweightWindowEvent event) {
        // Closing the popup disposes the graph component, so a popup cannot be reopened with the
        // same component.
        Disposer.dispose(graphComponent);
      }
    });
    return popupBuilder.createPopup();
  }



  /**
   * getTargetClass runs here too, so each update resolves the caret target; a file with no
   * VirtualFile, such as an in-memory one, disables the action.
   */
  protected boolean isValidForFile(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    VirtualFile virtualFile = file.getVirtualFile();
    return virtualFile != null &&
           file instanceof PsiJavaFile &&
           CdiCommonUtils.isCdiInstalled(ModuleUtil.findModuleForFile(virtualFile, project)) &&
           getTargetClass(editor) != null;
  }
}
