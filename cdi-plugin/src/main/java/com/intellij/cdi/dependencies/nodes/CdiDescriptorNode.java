/*
 * Turns a member-based bean descriptor into a graph node, taking from it the identifying member
 * and that member's icon, while each subclass chooses the label.
 */
package com.intellij.cdi.dependencies.nodes;

import com.intellij.cdi.beans.AbstractCdiBeanDescriptor;
import com.intellij.psi.PsiMember;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * A bean of the graph: a managed bean, a producer, or the type a producer makes.
 */
public abstract class CdiDescriptorNode implements CdiNode {
  private final AbstractCdiBeanDescriptor<?> myDescriptor;

  protected CdiDescriptorNode(@NotNull AbstractCdiBeanDescriptor<?> descriptor) {
    myDescriptor = descriptor;
  }

  @NotNull
  public AbstractCdiBeanDescriptor<?> getBeanDescriptor() {
    return myDescriptor;
  }

  @Override
  @NotNull
  public PsiMember getIdentifyingElement() {
    return myDescriptor.getIdentifyingElement();
  }

  @Override
  public Icon getIcon() {
    return getIdentifyingElement().getIcon(0);
  }

  @Override
  public boolean equals(Object o) {
    // Equal only with the same runtime class and equal descriptors, so a producer node and a
    // product-type node built on one descriptor stay distinct nodes.
    return o != null && o.getClass() == getClass() && myDescriptor.equals(((CdiDescriptorNode)o).myDescriptor);
  }

  @Override
  public int hashCode() {
    // Hashes only the descriptor, so nodes of different subclasses over one descriptor share a
    // hash but are still unequal.
    return myDescriptor.hashCode();
  }
}
