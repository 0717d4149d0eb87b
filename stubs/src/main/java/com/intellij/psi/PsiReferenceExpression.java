// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

/**
 * A name in code: a method call's name with its qualifier, a variable or field read, or a field or enum constant in an
 * annotation value; resolve() gives what it names.
 */
public interface PsiReferenceExpression extends PsiExpression, PsiJavaCodeReferenceElement {
  /** The identifier leaf of the name; null where the name is not written in the source. */
  PsiElement getReferenceNameElement();

  PsiExpression getQualifierExpression();
}
