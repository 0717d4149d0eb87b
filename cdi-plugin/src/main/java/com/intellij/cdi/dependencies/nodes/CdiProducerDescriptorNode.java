/*
 * Labels a producer bean's node with its field or method name, prefixed by the name of the
 * declaring class.
 */
package com.intellij.cdi.dependencies.nodes;

import com.intellij.cdi.beans.ProducerBeanDescriptor;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMember;

import org.jetbrains.annotations.NotNull;

/**
 * A producer field or method as a bean, named "Class.member".
 */
public class CdiProducerDescriptorNode extends CdiDescriptorNode {
  public CdiProducerDescriptorNode(@NotNull ProducerBeanDescriptor<? extends PsiMember> descriptor) {
    super(descriptor);
  }

  @Override
  public String getName() {
    PsiMember member = getIdentifyingElement();
    PsiClass containingClass = member.getContainingClass();
    // Example: method create in class Factory gives "Factory.create"; a member with no containing
    // class shows its bare name.
    return containingClass == null ? member.getName() : containingClass.getName() + "." + member.getName();
  }
}
