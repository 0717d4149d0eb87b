/*
 * Shows a managed bean as a node labelled with the simple name of its class, taken from the
 * descriptor's identifying element.
 */
package com.intellij.cdi.dependencies.nodes;

import com.intellij.cdi.beans.ManagedBeanDescriptor;

import org.jetbrains.annotations.NotNull;

/**
 * A managed bean, named after its class.
 */
public class CdiManagedBeanDescriptorNode extends CdiDescriptorNode {
  public CdiManagedBeanDescriptorNode(@NotNull ManagedBeanDescriptor descriptor) {
    super(descriptor);
  }

  @Override
  public String getName() {
    return getIdentifyingElement().getName();
  }
}
