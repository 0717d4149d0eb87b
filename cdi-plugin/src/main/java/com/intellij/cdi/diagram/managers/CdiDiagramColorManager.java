/*
 * Picks colors for the CDI dependency diagram. Edges are colored by dependency type. Nodes whose
 * element belongs to a decorator class get a grey background or header. Each of the three
 * overrides falls back to the base class whenever none of its CDI cases applies.
 */
package com.intellij.cdi.diagram.managers;

import com.intellij.cdi.beans.CdiBeanPsiClassDescriptor;
import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.diagram.edges.CdiDependencyType;
import com.intellij.cdi.diagram.edges.CdiDiagramEdge;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramColorManagerBase;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMember;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.JBColor;
import com.intellij.ui.LightColors;

import java.awt.Color;

import org.jetbrains.annotations.Nullable;

public class CdiDiagramColorManager extends DiagramColorManagerBase {
  @Override
  public Color getEdgeColor(DiagramEdge edge) {
    // Only CdiDiagramEdge carries a dependency type. Other edges, and any type not named in the
    // switch, fall through to the base color.
    if (edge instanceof CdiDiagramEdge) {
      final CdiDependencyType type = ((CdiDiagramEdge) edge).getDependencyType();
      switch (type) {
        case INJECTED:
        case OUTJECTED:
          return DEFAULT_EDGE_COLOR;
        case PRODUCES:
          return JBColor.BLUE.darker();
      }
    }
    return super.getEdgeColor(edge);
  }

  @Override
  public Color getNodeBackground(Project project, Object nodeElement, boolean selected) {
    if (nodeElement instanceof PsiMember) {
      // Fields and methods are judged by their containing class. A member with no containing class
      // gives null and keeps the default background.
      final PsiClass aClass = ((PsiMember) nodeElement).getContainingClass();
      if (aClass != null && CdiCommonUtils.isDecorator(aClass)) {
        return LightColors.SLIGHTLY_GRAY;
      }
    } else if (nodeElement instanceof InjectionPointDescriptor) {
      // With strict set to true, the search starts above the owner, so the owner itself is never
      // returned even if it is a PsiClass. For an injected field, this yields the class that
      // declares it.
      final PsiClass aClass = PsiTreeUtil.getParentOfType(((InjectionPointDescriptor) nodeElement).getOwner(), PsiClass.class, true);
      if (aClass != null && CdiCommonUtils.isDecorator(aClass)) {
        return LightColors.SLIGHTLY_GRAY;
      }
    }
    return super.getNodeBackground(project, nodeElement, selected);
  }

  @Override
  public Color getNodeHeaderColor(DiagramBuilder builder, @Nullable DiagramNode node) {
    // The node may be null, in which case the base header color is used.
    if (node != null) {
      final Object element = node.getIdentifyingElement();
      // Only bean class descriptors are checked here. Their identifying element is the class
      // tested for being a decorator.
      if (element instanceof CdiBeanPsiClassDescriptor
          && CdiCommonUtils.isDecorator(((CdiBeanPsiClassDescriptor) element).getIdentifyingElement())) {
        return JBColor.LIGHT_GRAY;
      }
    }
    return super.getNodeHeaderColor(builder, node);
  }
}
