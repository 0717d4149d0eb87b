/*
 * Edge from a producer member, typed PRODUCES. It draws as a dashed line with a DELTA start arrow.
 * Its label is the HTML of the qualifier annotations on the producing member, and both anchors
 * return that member.
 */
package com.intellij.cdi.diagram.edges;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramRelationshipInfoAdapter;
import com.intellij.diagram.presentation.DiagramLineType;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiMember;

import java.awt.Shape;

import org.jetbrains.annotations.NotNull;

public class CdiProducerEdge extends CdiDiagramEdge {

  private final PsiMember myPsiMember;

  public CdiProducerEdge(DiagramNode<CdiBeanDescriptor<?>> from, DiagramNode<CdiBeanDescriptor<?>> to, PsiMember psiMember) {
    super(from, to, CdiDependencyType.PRODUCES, getInfo(psiMember));
    myPsiMember = psiMember;
  }

  public PsiMember getPsiMember() {
    return myPsiMember;
  }

  /**
   * Target and source anchors both return the producing member, so the edge attaches at the member
   * at both ends.
   */
  @Override
  public Object getTargetAnchor() {
    return myPsiMember;
  }

  @Override
  public Object getSourceAnchor() {
    return myPsiMember;
  }

  @Override
  public String getName() {
    // Recomputes the qualifier HTML from the member on every call instead of storing it, so the
    // result follows the member's current annotations rather than those captured in getInfo at
    // construction.
    return getQualifierAnnotationsAsHtml(CdiCommonUtils.getQualifierAnnotations(myPsiMember));
  }

  @NotNull
  private static DiagramRelationshipInfoAdapter getInfo(@NotNull final PsiMember member) {
    final PsiAnnotation[] qualifiers = CdiCommonUtils.getQualifierAnnotations(member);
    final String name = getQualifierAnnotationsAsHtml(qualifiers);
    // Anonymous adapter built once per edge; unlike the injection point adapter, it keeps the base
    // class's equality.
    return new DiagramRelationshipInfoAdapter(name, DiagramLineType.DASHED, name) {
      public Shape getStartArrow() {
        return DiagramRelationshipInfoAdapter.DELTA;
      }
    };
  }

}
