/*
 * Builds a PRODUCES edge for a producer member. It is drawn dashed with a delta start arrow and
 * labeled with the HTML of the member's qualifier annotations. Both anchors are the producer
 * member itself.
 */
package com.intellij.cdi.diagram.edges;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramRelationshipInfoAdapter;
import com.intellij.diagram.presentation.DiagramLineType;
import com.intellij.psi.PsiMember;

import java.awt.Shape;

import org.jetbrains.annotations.NotNull;

public class CdiProducerEdge extends CdiDiagramEdge {
  private PsiMember myPsiMember;

  public CdiProducerEdge(DiagramNode<CdiBeanDescriptor> source, DiagramNode<CdiBeanDescriptor> target, PsiMember psiMember) {
    super(source, target, CdiDependencyType.PRODUCES, getInfo(psiMember));

    myPsiMember = psiMember;
  }

  @NotNull
  private static DiagramRelationshipInfoAdapter getInfo(@NotNull PsiMember member) {
    // This label is computed once, when the edge is constructed, and is fixed in the relationship
    // info.
    String name = getQualifierAnnotationsAsHtml(CdiCommonUtils.getQualifierAnnotations(member));
    return new DiagramRelationshipInfoAdapter(name, DiagramLineType.DASHED, name) {
      @Override
      public Shape getStartArrow() {
        return DELTA;
      }
    };
  }

  public PsiMember getPsiMember() {
    return myPsiMember;
  }

  public Object getTargetAnchor() {
    return myPsiMember;
  }

  public Object getSourceAnchor() {
    return myPsiMember;
  }

  @Override
  public String getName() {
    // Recomputes the label from the member's current qualifier annotations on every call. It can
    // therefore differ from the label stored in the info at construction time.
    return getQualifierAnnotationsAsHtml(CdiCommonUtils.getQualifierAnnotations(myPsiMember));
  }
}
