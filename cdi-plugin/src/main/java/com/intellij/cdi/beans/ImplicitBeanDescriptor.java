/*
 * Pairs an element standing for an implicit bean with the text of the type it provides. getType
 * parses that text anew on each call, and the bean reports no scope, no deployment type and
 * neither default nor mock. Equality needs both the element and the type text to match, so one
 * element can stand for several implicit beans of different types.
 */
package com.intellij.cdi.beans;

import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiType;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A bean that a {@link CdiImplicitBeansProvider} introduces for a module: an element that stands for it and the canonical
 * text of its type.
 */
public class ImplicitBeanDescriptor implements CdiBeanDescriptor<PsiElement> {

  private final PsiElement myElement;
  private final String myBeanType;

  public ImplicitBeanDescriptor(@NotNull PsiElement element, @NotNull String beanType) {
    myElement = element;
    myBeanType = beanType;
  }

  @NotNull
  public String getBeanType() {
    return myBeanType;
  }

  @Override
  @NotNull
  public PsiElement getIdentifyingElement() {
    return myElement;
  }

  @Override
  @Nullable
  public PsiType getType() {
    // Parsing in the element's context makes names in the type text resolve as they would at that
    // element, for example through its file's imports.
    return JavaPsiFacade.getElementFactory(myElement.getProject()).createTypeFromText(myBeanType, myElement);
  }

  @Override
  @Nullable
  public PsiClass getScopeType() {
    return null;
  }

  @Override
  public boolean isDefault() {
    return false;
  }

  @Override
  public boolean isMock() {
    return false;
  }

  @Override
  @Nullable
  public PsiClass getDeploymentType() {
    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ImplicitBeanDescriptor)) return false;
    ImplicitBeanDescriptor that = (ImplicitBeanDescriptor)o;
    // Both parts must match: the same element with another type text is a different bean.
    return myElement.equals(that.myElement) && myBeanType.equals(that.myBeanType);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myElement, myBeanType);
  }
}
