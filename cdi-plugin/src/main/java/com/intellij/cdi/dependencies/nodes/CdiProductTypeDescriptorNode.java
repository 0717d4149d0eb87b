/*
 * Labels the node for what a producer makes with the short text of the bean type.
 */
package com.intellij.cdi.dependencies.nodes;

import com.intellij.cdi.beans.ProducerBeanDescriptor;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiType;

import org.jetbrains.annotations.NotNull;

/**
 * The type that a producer makes, named after the type.
 */
public class CdiProductTypeDescriptorNode extends CdiDescriptorNode {
  public CdiProductTypeDescriptorNode(@NotNull ProducerBeanDescriptor<? extends PsiMember> descriptor) {
    super(descriptor);
  }

  @Override
  public String getName() {
    PsiType type = getBeanDescriptor().getType();
    // For a method returning List<String> the label is "List<String>"; if the type cannot be
    // found, the member's name is shown.
    return type == null ? getIdentifyingElement().getName() : type.getPresentableText();
  }
}
