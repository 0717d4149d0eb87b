/*
 * Supplies the look and behaviour of a CDI dependency graph: which renderer draws each node, how
 * each edge is styled, what tooltip each element shows, what editing a node or edge does, and
 * which view interactions are allowed. Node renderers are picked by node class, created lazily on
 * first use, and then reused for every later node of that kind. Each renderer is given the PSI
 * modification tracker. Editing a node or edge jumps to its identifying PSI element in the source.
 * Tooltips are HTML built from the PSI text of fields, methods and classes.
 */
package com.intellij.cdi.dependencies;

import com.intellij.cdi.dependencies.edges.CdiEdge;
import com.intellij.cdi.dependencies.edges.CdiEdgeType;
import com.intellij.cdi.dependencies.edges.CdiInjectionPointEdge;
import com.intellij.cdi.dependencies.edges.CdiProducerEdge;
import com.intellij.cdi.dependencies.nodes.CdiDescriptorNode;
import com.intellij.cdi.dependencies.nodes.CdiManagedBeanDescriptorNode;
import com.intellij.cdi.dependencies.nodes.CdiNode;
import com.intellij.cdi.dependencies.nodes.CdiProducerDescriptorNode;
import com.intellij.cdi.dependencies.nodes.CdiProductTypeDescriptorNode;
import com.intellij.cdi.dependencies.nodes.CdiPsiClassNode;
import com.intellij.cdi.dependencies.renderers.CdiNodeRenderer;
import com.intellij.cdi.dependencies.renderers.CdiProducerNodeRenderer;
import com.intellij.cdi.dependencies.renderers.CdiProductTypeNodeRenderer;
import com.intellij.openapi.graph.GraphManager;
import com.intellij.openapi.graph.builder.components.SelectionDependenciesPresentationModel;
import com.intellij.openapi.graph.builder.util.GraphViewUtil;
import com.intellij.openapi.graph.view.Arrow;
import com.intellij.openapi.graph.view.EdgeRealizer;
import com.intellij.openapi.graph.view.EditMode;
import com.intellij.openapi.graph.view.Graph2D;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.LineType;
import com.intellij.openapi.graph.view.NodeCellRenderer;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.graph.view.PolyLineEdgeRealizer;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.JBColor;
import com.intellij.util.OpenSourceUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiDependenciesPresentation extends SelectionDependenciesPresentationModel<CdiNode,CdiEdge> {
  /**
   * Each renderer field stays null until a node of its kind first asks for a realizer.
   */
  private final Project myProject;
  private CdiNodeRenderer myRenderer;
  private final CdiDependenciesDataModel myDataModel;
  private CdiProducerNodeRenderer myProducerRenderer;
  private CdiProductTypeNodeRenderer myProductTypeRenderer;

  public CdiDependenciesPresentation(final Graph2D graph, final CdiDependenciesDataModel dataModel) {
    super(graph, false);
    myDataModel = dataModel;
    // The project comes from the data model's class, so the data model must already hold a
    // non-null PsiClass when this constructor runs.
    myProject = dataModel.getPsiClass().getProject();
    setShowEdgeLabels(true);
  }

  @Override
  @NotNull
  public NodeRealizer getNodeRealizer(final CdiNode node) {
    // Every node uses the same realizer name, and only the cell renderer passed in differs by node
    // kind.
    return GraphViewUtil.createNodeRealizer("CdiNodeRenderer", getNodeCellRenderer(node));
  }

  /**
   * Any node that is neither a producer nor a product-type descriptor, including class and
   * managed-bean nodes, gets the common renderer.
   */
  private NodeCellRenderer getNodeCellRenderer(final CdiNode node) {
    if (node instanceof CdiProducerDescriptorNode) {
      return getProducerRenderer();
    }
    else if (node instanceof CdiProductTypeDescriptorNode) {
      return getProductTypeRenderer();
    }
    else return getCommonRenderer();
  }

  private NodeCellRenderer getProductTypeRenderer() {
    // Created once on first request and then shared by all product-type nodes of this
    // presentation.
    if (myProductTypeRenderer == null) {
      myProductTypeRenderer = new CdiProductTypeNodeRenderer(getGraphBuilder(), getModificationTracker());
    }
    return myProductTypeRenderer;
  }

  private NodeCellRenderer getCommonRenderer() {
    // Same lazy pattern: one common renderer instance for every remaining node kind.
    if (myRenderer == null) {
      myRenderer = new CdiNodeRenderer(getGraphBuilder(), getModificationTracker());
    }
    return myRenderer;
  }

  private NodeCellRenderer getProducerRenderer() {
    // One producer renderer instance, shared by all producer descriptor nodes.
    if (myProducerRenderer == null) {
      myProducerRenderer = new CdiProducerNodeRenderer(getGraphBuilder(), getModificationTracker());
    }
    return myProducerRenderer;
  }

  public ModificationTracker getModificationTracker() {
    // Looked up fresh on each call, but each renderer keeps the tracker it was given when it was
    // created.
    return PsiManager.getInstance(getProject()).getModificationTracker();
  }

  @Override
  @NotNull
  public EdgeRealizer getEdgeRealizer(@Nullable CdiEdge edge) {
    // A new realizer is built for every call, so styling one edge never changes another.
    PolyLineEdgeRealizer edgeRealizer = GraphManager.getGraphManager().createPolyLineEdgeRealizer();

    edgeRealizer.setLineType(LineType.LINE_1);
    // A null edge gets the plain solid-line realizer with no colour or arrow set.
    if (edge == null) return edgeRealizer;

    final CdiEdgeType edgeType = edge.getType();
    // Only PRODUCES gets its own style, and every other edge type falls to the default branch.
    switch (edgeType) {
      case PRODUCES:
        edgeRealizer.setLineColor(JBColor.BLUE.darker());
        edgeRealizer.setTargetArrow(Arrow.WHITE_DELTA);
        edgeRealizer.setSourceArrow(Arrow.NONE);
        edgeRealizer.setLineType(LineType.DASHED_1);
        break;
      default:
        edgeRealizer.setLineType(LineType.LINE_1);
        // Injection edges are grey when the dependency is valid and dark red when it is not.
        edgeRealizer.setLineColor(edge.isValidDependency() ? JBColor.GRAY : JBColor.RED.darker());
        edgeRealizer.setArrow(Arrow.STANDARD);
        break;
    }

    return edgeRealizer;
  }

  @Override
  public boolean editEdge(final CdiEdge cdiEdge) {
    // Returning true marks the edit as handled by navigation, and any other case is left to the
    // superclass.
    if (cdiEdge != null) {
      final PsiElement element = cdiEdge.getIdentifyingElement();
      if (element instanceof Navigatable) {
        OpenSourceUtil.navigate(((Navigatable)element));
        return true;
      }
    }
    return super.editEdge(cdiEdge);
  }

  @Override
  public boolean editNode(final CdiNode cdiNode) {
    // Same navigation rule as for edges: the node's PSI element is opened if it is navigable.
    if (cdiNode != null) {
      final PsiElement element = cdiNode.getIdentifyingElement();
      if (element instanceof Navigatable) {
        OpenSourceUtil.navigate(((Navigatable)element));
        return true;
      }
    }
    return super.editNode(cdiNode);
  }

  @SuppressWarnings("HardCodedStringLiteral")
  @Override
  public String getEdgeTooltip(@Nullable CdiEdge cdiEdge) {
    if (cdiEdge != null) {
      // Injection-point edges describe either a field or a parameter, and only the parameter case
      // needs its enclosing method.
      if (cdiEdge instanceof CdiInjectionPointEdge) {
        final CdiInjectionPointEdge injectionPointEdge = (CdiInjectionPointEdge)cdiEdge;
        final PsiElement identifyingElement = injectionPointEdge.getIdentifyingElement();
        if (identifyingElement instanceof PsiField) {
          return formatPsiField((PsiField)identifyingElement);
        }
        else if (identifyingElement instanceof PsiParameter) {
          final PsiParameter psiParameter = (PsiParameter)identifyingElement;
          final PsiMethod psiMethod = PsiTreeUtil.getParentOfType(psiParameter, PsiMethod.class);
          if (psiMethod != null) {
            // Passing the parameter and false emphasises only that parameter, not the annotations
            // or the return type.
            return formatMethod(psiMethod, psiParameter, false);
          }
        }
      }
      else if (cdiEdge instanceof CdiProducerEdge) {
        final CdiProducerEdge producerEdge = (CdiProducerEdge)cdiEdge;
        final PsiElement element = producerEdge.getIdentifyingElement();
        if (element instanceof PsiField) {
          // A producer field tooltip is the field's source text as returned by getText.
          return element.getText();
        }
        else if (element instanceof PsiMethod) {
          return formatMethod((PsiMethod)element, null, true);
        }
      }
    }
    // Reached for other edge kinds, for other element kinds, and for a parameter with no enclosing
    // method.
    return super.getEdgeTooltip(cdiEdge);
  }

  private static String formatPsiField(final PsiField psiField) {
    StringBuffer buffer = new StringBuffer();
      buffer.append("<html>");
      // getText covers the whole field declaration, so annotations and any initializer appear in
      // the tooltip too.
      buffer.append(StringUtil.escapeXmlEntities(psiField.getText()));
      buffer.append("</html>");

    return buffer.toString();
  }

  private static String formatMethod(@NotNull final PsiMethod method, @Nullable final PsiParameter highlightParameter, final boolean highlightReturnType) {
    final StringBuffer buffer = new StringBuffer();
    buffer.append("<html>");
    final PsiAnnotation[] psiAnnotations = method.getModifierList().getAnnotations();
    for (PsiAnnotation psiAnnotation : psiAnnotations) {
      final String fqName = psiAnnotation.getQualifiedName();
      // Annotations whose qualified name is null are left out entirely.
      if (fqName != null) {
        if (highlightReturnType) buffer.append("<strong>");
        buffer.append("@");
        buffer.append(StringUtil.getShortName(fqName));
        if (highlightReturnType) buffer.append("</strong>");
        buffer.append("<br>");
      }
    }

    final PsiType returnType = method.getReturnType();
    // Constructors have no return type, so nothing is printed before the name.
    if (returnType != null) {
      if (highlightReturnType) buffer.append("<strong>");
      buffer.append(StringUtil.escapeXmlEntities(returnType.getPresentableText()));
      buffer.append(" ");
      if (highlightReturnType) buffer.append("</strong>");
    }

    final PsiClass containingClass = method.getContainingClass();

    // Without a containing class, the method name appears unqualified.
    if (containingClass != null) {
      buffer.append(containingClass.getName());
      buffer.append(".");
    }

    buffer.append(method.getName());
    buffer.append("(");
    final PsiParameter[] psiParameters = method.getParameterList().getParameters();
    for (int i = 0; i < psiParameters.length; i++) {
      if (i != 0) buffer.append(", ");
      final PsiParameter psiParameter = psiParameters[i];
      // With a null highlightParameter nothing matches, so no parameter is emphasised.
      if (psiParameter.equals(highlightParameter)) {
        buffer.append("<strong>");
        buffer.append(StringUtil.escapeXmlEntities(psiParameter.getText()));
        buffer.append("</strong>");
      }
      else {
        buffer.append(StringUtil.escapeXmlEntities(psiParameter.getText()));
      }
    }
    buffer.append(") {...}");
    buffer.append("</html>");
    return buffer.toString();
  }

  /**
   * Lists the class's annotations by short name, one per line, followed by its qualified name.
   */
  private static String formatPsiClass(final @NotNull PsiClass psiClass) {
    final StringBuffer buffer = new StringBuffer();
    buffer.append("<html>");

    final PsiModifierList modifierList = psiClass.getModifierList();
    // A null modifier list means no annotation lines are written.
    if (modifierList != null) {
      final PsiAnnotation[] psiAnnotations = modifierList.getAnnotations();
      for (PsiAnnotation psiAnnotation : psiAnnotations) {
        final String fqName = psiAnnotation.getQualifiedName();
        if (fqName != null) {
          buffer.append("@");
          buffer.append(StringUtil.getShortName(fqName));
          buffer.append("<br>");
        }
      }
    }

    buffer.append(psiClass.getQualifiedName());
    return buffer.toString();
  }

  @Override
  public String getNodeTooltip(@Nullable final CdiNode cdiNode) {
    if (cdiNode instanceof CdiPsiClassNode) {
      // Class nodes and managed-bean nodes share the same class formatting.
      return formatPsiClass(((CdiPsiClassNode)cdiNode).getIdentifyingElement());
    }
    else if (cdiNode instanceof CdiProducerDescriptorNode || cdiNode instanceof CdiProductTypeDescriptorNode) {
      // Producer and product-type nodes take their tooltip from the bean descriptor's element,
      // which is a producer field or producer method.
      final PsiElement psiElement = ((CdiDescriptorNode)cdiNode).getBeanDescriptor().getIdentifyingElement();
      if (psiElement instanceof PsiField) {
        return formatPsiField((PsiField)psiElement);
      }
      else if (psiElement instanceof PsiMethod) {
        // The return type is emphasised because it is the type this producer supplies.
        return formatMethod((PsiMethod)psiElement, null, true);
      }
    }
    else if (cdiNode instanceof CdiManagedBeanDescriptorNode) {
      final CdiManagedBeanDescriptorNode descriptorNodeCdi = (CdiManagedBeanDescriptorNode)cdiNode;
      final PsiElement psiElement = descriptorNodeCdi.getIdentifyingElement();
      if (psiElement instanceof PsiClass) {
        return formatPsiClass((PsiClass)psiElement);
      }
    }
    // Reached for other node kinds, and for descriptor elements that are not a field, method or
    // class.
    return super.getNodeTooltip(cdiNode);
  }

  public Project getProject() {
    return myProject;
  }

  /**
   * Leaves the graph viewable but not editable: edges, bends and moved selections cannot be
   * created, there is no popup menu, and there is no grid.
   */
  public void customizeSettings(final Graph2DView view, final EditMode editMode) {
    view.setAntialiasedPainting(false);
    editMode.allowEdgeCreation(false);
    editMode.allowBendCreation(false);
    editMode.setPopupMode(null);
    editMode.allowMoveSelection(false);
    // Resizing the view keeps the current zoom instead of refitting the whole graph.
    view.setFitContentOnResize(false);
    view.setGridVisible(false);
  }

}
