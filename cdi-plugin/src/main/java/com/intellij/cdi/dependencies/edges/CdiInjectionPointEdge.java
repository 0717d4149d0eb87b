/*
 * A diagram edge for one injection point, linking a source bean node to a target node. It is
 * labelled with the short names of the injection point's qualifier annotations. An edge built with
 * the unresolved flag set is reported as not a valid dependency.
 */
package com.intellij.cdi.dependencies.edges;

import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.dependencies.nodes.CdiNode;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElement;

public class CdiInjectionPointEdge implements CdiEdge {
  private final CdiNode mySource;
  private final CdiNode myTarget;
  /**
   * Supplies both the owner element used to identify this edge and the qualifier annotations used
   * for its label.
   */
  private final InjectionPointDescriptor myInjectionPointDescriptor;
  /**
   * Set by the four-argument constructor; the three-argument constructor always passes false.
   */
  private final boolean myUnresolved;

  public CdiInjectionPointEdge(CdiNode source, CdiNode target, InjectionPointDescriptor injectionPointDescriptor) {
    this(source, target, injectionPointDescriptor, false);
  }

  public CdiInjectionPointEdge(CdiNode source, CdiNode target, InjectionPointDescriptor injectionPointDescriptor, boolean unresolved) {
    mySource = source;
    myTarget = target;
    myInjectionPointDescriptor = injectionPointDescriptor;
    myUnresolved = unresolved;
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
    return myInjectionPointDescriptor.getOwner();
  }

  @Override
  public String getName() {
    // Builds a label such as "@Named @Default " with a trailing space. Annotations whose qualified
    // name is null are skipped, and with no qualifiers the label is empty.
    PsiAnnotation[] psiAnnotations = myInjectionPointDescriptor.getQualifierAnnotations();
    StringBuffer buffer = new StringBuffer();
    for (PsiAnnotation psiAnnotation : psiAnnotations) {
      String fqName = psiAnnotation.getQualifiedName();
      if (fqName != null) {
        buffer.append("@").append(StringUtil.getShortName(fqName)).append(" ");
      }
    }
    return buffer.toString();
  }

  @Override
  public CdiEdgeType getType() {
    return CdiEdgeType.INJECTED;
  }

  @Override
  public boolean isValidDependency() {
    // Unresolved injection points are still drawn as edges but report an invalid dependency.
    return !myUnresolved;
  }
}
