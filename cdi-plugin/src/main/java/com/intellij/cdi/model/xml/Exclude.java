package com.intellij.cdi.model.xml;

import com.intellij.cdi.model.xml.converters.ExcludeNameConverter;
import com.intellij.psi.PsiElement;
import com.intellij.util.xml.Convert;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.GenericAttributeValue;

import org.jetbrains.annotations.NotNull;

/**
 * {@code <exclude name="...">} of {@code <scan>}: a class name, or a package pattern ({@code com.acme.*},
 * {@code com.acme.**}).
 */
public interface Exclude extends DomElement {

  /**
   * Attribute {@code name}: a class ({@code PsiClass}) or, with a {@code *}, a package pattern ({@code PsiPackage}).
   */
  @NotNull
  @Convert(ExcludeNameConverter.class)
  GenericAttributeValue<PsiElement> getName();
}
