/*
 * Wraps a producer method, passing it to the producer base class and keeping it here so
 * getAnnotatedItem returns it typed as PsiMethod.
 */
package com.intellij.cdi.beans;

import com.intellij.psi.PsiMethod;

import org.jetbrains.annotations.NotNull;

/**
 * A bean produced by a producer method.
 */
public class MethodProducerBeanDescriptor extends ProducerBeanDescriptor<PsiMethod> {

  private final PsiMethod myMethod;

  public MethodProducerBeanDescriptor(@NotNull PsiMethod method) {
    super(method);
    myMethod = method;
  }

  @Override
  @NotNull
  public PsiMethod getAnnotatedItem() {
    return myMethod;
  }
}
