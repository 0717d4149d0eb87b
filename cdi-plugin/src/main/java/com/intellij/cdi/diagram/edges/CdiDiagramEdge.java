/*
 * Base edge for the CDI bean diagram. Beside the framework's relationship info, each edge carries
 * a dependency type. It also gives subclasses a helper that turns qualifier annotations into an
 * HTML label. Two edges are equal when they share source, target and dependency type; the
 * relationship info plays no part.
 */
package com.intellij.cdi.diagram.edges;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.diagram.DiagramEdgeBase;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.util.ui.PlatformColors;

import java.awt.Color;

public class CdiDiagramEdge extends DiagramEdgeBase<CdiBeanDescriptor<?>> {

  private final CdiDependencyType myDependencyType;

  public CdiDiagramEdge(final DiagramNode<CdiBeanDescriptor<?>> from,
                        final DiagramNode<CdiBeanDescriptor<?>> to,
                        final CdiDependencyType dependencyType,
                        final DiagramRelationshipInfo info) {
    super(from, to, info);
    myDependencyType = dependencyType;
  }

  public CdiDependencyType getDependencyType() {
    return myDependencyType;
  }

  @Override
  public Color getAnchorColor() {
    return PlatformColors.BLUE;
  }

  protected static String getQualifierAnnotationsAsHtml(PsiAnnotation[] qualifiers) {
    if (qualifiers.length == 0) return "";
    final StringBuilder buffer = new StringBuilder("<html>");
    for (PsiAnnotation psiAnnotation : qualifiers) {
      String annotationFqn = psiAnnotation.getQualifiedName();
      if (annotationFqn != null) {
        buffer.append("@");
        buffer.append(StringUtil.getShortName(annotationFqn));
        buffer.append("<br>");
      }
    }
    buffer.append("</html>");
    return buffer.toString();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof CdiDiagramEdge)) return false;

    CdiDiagramEdge edge = (CdiDiagramEdge)o;

    // Source and target are compared by their own equals, and both must match before the
    // dependency type is checked.
    if(!edge.getSource().equals(getSource()) || !edge.getTarget().equals(getTarget())) {
      return false;
    }

    // Dependency types are compared by reference, not with equals.
    if (myDependencyType != edge.myDependencyType) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    // Starts from the base class hash and mixes in the dependency type with the usual 31
    // multiplier. A null type adds 0.
    int result = super.hashCode();
    result = 31 * result + (myDependencyType != null ? myDependencyType.hashCode() : 0);
    return result;
  }
}
