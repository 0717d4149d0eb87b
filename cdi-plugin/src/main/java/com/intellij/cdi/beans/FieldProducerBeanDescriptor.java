/*
 * Wraps a producer field, passing it to the producer base class and keeping it here so
 * getAnnotatedItem returns it typed as PsiField.
 */
package com.intellij.cdi.beans;

import com.intellij.psi.PsiField;

import org.jetbrains.annotations.NotNull;

/**
 * A bean produced by a producer field.
 */
public class FieldProducerBeanDescriptor extends ProducerBeanDescriptor<PsiField> {

  private final PsiField myField;

  public FieldProducerBeanDescriptor(@NotNull PsiField field) {
    super(field);
    myField = field;
  }

  @Override
  @NotNull
  public PsiField getAnnotatedItem() {
    return myField;
  }
}
