/*
 * Builds an INJECTED edge between two bean nodes for one injection point. Its label is the HTML of
 * the qualifier annotations on the point's owner. The line is dashed for a problem injection,
 * dotted for a delegate point and solid otherwise. Both anchors are the injection point
 * descriptor. The edge's relationship info compares equal by that descriptor alone.
 */
package com.intellij.cdi.diagram.edges;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramRelationshipInfoAdapter;
import com.intellij.diagram.presentation.DiagramLineType;
import com.intellij.psi.PsiAnnotation;

import java.awt.Shape;

import org.jetbrains.annotations.NotNull;

public class CdiInjectionPointEdge extends CdiDiagramEdge {
  private InjectionPointDescriptor myInjectionPointDescriptor;

  public CdiInjectionPointEdge(DiagramNode<CdiBeanDescriptor> source,
                               DiagramNode<CdiBeanDescriptor> target,
                               InjectionPointDescriptor injectionPointDescriptor,
                               boolean problemInjection) {
    // getInfo is static because its result is needed as a super argument, before any field of this
    // edge is set.
    super(source, target, CdiDependencyType.INJECTED, getInfo(injectionPointDescriptor, problemInjection));
    myInjectionPointDescriptor = injectionPointDescriptor;
  }

  @NotNull
  private static DiagramRelationshipInfoAdapter getInfo(@NotNull InjectionPointDescriptor ip, boolean problemInjection) {

    final PsiAnnotation[] annotations = CdiCommonUtils.getQualifierAnnotations(ip.getOwner());
    String name = getQualifierAnnotationsAsHtml(annotations);
    return new MyDiagramRelationshipInfoAdapter(name, ip, problemInjection);
  }

  private static DiagramLineType getDiagramLineType(InjectionPointDescriptor ip, boolean problemInjection) {
    // A problem takes priority over delegate status: a problem injection at a delegate point is
    // drawn DASHED, not DOTTED.
    if (problemInjection) return DiagramLineType.DASHED;
    return isDelegate(ip)? DiagramLineType.DOTTED : DiagramLineType.SOLID;
  }

  private static boolean isDelegate(InjectionPointDescriptor ip) {
    // Passing false skips the hierarchy check, so only the owner's own annotations count.
    return AnnotationUtil.isAnnotated(ip.getOwner(), "javax.decorator.Delegate", false);
  }

  public Object getSourceAnchor() {
    return myInjectionPointDescriptor;
  }
  public Object getTargetAnchor() {
    return myInjectionPointDescriptor;
  }

  public InjectionPointDescriptor getInjectionPointDescriptor() {
    return myInjectionPointDescriptor;
  }

  /**
   * The same qualifier HTML is passed as both text arguments of the base adapter.
   */
  private static class MyDiagramRelationshipInfoAdapter extends DiagramRelationshipInfoAdapter {
    private final InjectionPointDescriptor myInjectionPointDescriptor;

    public MyDiagramRelationshipInfoAdapter(String name, InjectionPointDescriptor ip, boolean problemInjection) {
      super(name, CdiInjectionPointEdge.getDiagramLineType(ip, problemInjection), name);
      myInjectionPointDescriptor = ip;
    }

    @Override
    public Shape getStartArrow() {
      return STANDARD;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      MyDiagramRelationshipInfoAdapter that = (MyDiagramRelationshipInfoAdapter) o;

      if (!myInjectionPointDescriptor.equals(that.myInjectionPointDescriptor)) return false;

      return true;
    }

    @Override
    public int hashCode() {
      return myInjectionPointDescriptor != null ? myInjectionPointDescriptor.hashCode() : 0;
    }
  }
}
