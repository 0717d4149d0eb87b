package com.intellij.cdi.beans;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A CDI bean: a managed bean class, a producer method or field, a bean added by an extension, or an implicit bean.
 * Two descriptors are equal when they describe the same element.
 */
public interface CdiBeanDescriptor<T extends PsiElement> {

  /**
   * The element that identifies the bean (the bean class, the producer member, the {@code addBean()} call...).
   */
  @NotNull
  T getIdentifyingElement();

  /**
   * The bean type, or {@code null} when it cannot be determined.
   */
  @Nullable
  PsiType getType();

  /**
   * The annotation class of the bean's scope: declared on the bean or through one of its stereotypes, else {@code @Dependent}.
   */
  @Nullable
  PsiClass getScopeType();

  /**
   * Whether the bean carries a "default bean" annotation of a {@link CdiAnnotationsProvider}: other beans win over it.
   */
  boolean isDefault();

  /**
   * Whether the bean carries a "mock bean" annotation of a {@link CdiAnnotationsProvider}.
   */
  boolean isMock();

  /**
   * The legacy deployment type of the bean (an annotation meta-annotated {@code @DeploymentType}), else its default one.
   */
  @Nullable
  PsiClass getDeploymentType();
}
