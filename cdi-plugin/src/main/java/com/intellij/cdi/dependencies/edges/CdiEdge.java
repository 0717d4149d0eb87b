package com.intellij.cdi.dependencies.edges;

import com.intellij.cdi.dependencies.nodes.CdiNode;
import com.intellij.psi.PsiElement;

/**
 * An edge of the bean dependencies graph: an injection or a production between two nodes.
 */
public interface CdiEdge {
  /**
   * The providing side: bean, producer or produced-from class. The target is the side that
   * receives or is produced.
   */
  CdiNode getSource();

  CdiNode getTarget();

  /**
   * The injection point's owner or the producer member.
   */
  PsiElement getIdentifyingElement();

  /**
   * The qualifiers, as the edge's label.
   */
  String getName();

  CdiEdgeType getType();

  /**
   * False for an injection point whose type nothing provides.
   */
  boolean isValidDependency();
}
