/*
 * A diagram edge for a producer member, linking a source node to a target node. Its label is built
 * from the qualifier annotations on that member, and the edge is always reported as a valid
 * dependency.
 */
package com.intellij.cdi.dependencies.edges;

import com.intellij.cdi.dependencies.nodes.CdiNode;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;

import org.jetbrains.annotations.NotNull;

public class CdiProducerEdge implements CdiEdge {
  private final CdiNode mySource;
  private final CdiNode myTarget;
  /**
   * The producer field or method; it is the edge's identifying element and the source of its
   * qualifier label.
   */
  private final PsiMember myPsiMember;

  public CdiProducerEdge(@NotNull CdiNode source, @NotNull CdiNode target, @NotNull PsiMember psiMember) {
    myPsiMember = psiMember;
    mySource = source;
    myTarget = target;
  }

  @Override
  public CdiNode getSource() {
    return mySource;
  }

  @Override
  public CdiNode getTarget() {
    return myTarget;
  }

  @Override
  public PsiElement getIdentifyingElement() {
    return myPsiMember;
  }

  @Override
  public String getName() {
    // Qualifiers are read from the member each time the name is asked for, so the label follows
    // later edits to the member.
    PsiAnnotation[] qualifierAnnotations = CdiCommonUtils.getQualifierAnnotations(myPsiMember);
    StringBuffer buffer = new StringBuffer();
    for (PsiAnnotation psiAnnotation : qualifierAnnotations) {
      String fqName = psiAnnotation.getQualifiedName();
      if (fqName != null) {
        // Each qualifier adds its simple name with an "@" prefix and a trailing space, so two
        // qualifiers give "@A @B ", and none gives an empty label.
        buffer.append("@").append(StringUtil.getShortName(fqName)).append(" ");
      }
    }
    return buffer.toString();
  }

  @Override
  public CdiEdgeType getType() {
    return CdiEdgeType.PRODUCES;
  }

  @Override
  public boolean isValidDependency() {
    return true;
  }
}
