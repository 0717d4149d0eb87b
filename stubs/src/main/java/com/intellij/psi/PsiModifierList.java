// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public interface PsiModifierList extends PsiElement, PsiAnnotationOwner {
  boolean hasModifierProperty(String name);

  PsiAnnotation[] getAnnotations();

  PsiAnnotation findAnnotation(String qualifiedName);

  /** Writes the annotation into the file's text, before the declaration. */
  PsiAnnotation addAnnotation(String qualifiedName);

  /** Writes the modifier into (or out of) the file's text, when it is not already so. */
  void setModifierProperty(String name, boolean value);
}
