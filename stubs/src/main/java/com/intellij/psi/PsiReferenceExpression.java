// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

/** A reference to an enum constant or a field in an annotation value; resolve() gives the PsiField. */
public interface PsiReferenceExpression extends PsiExpression, PsiJavaCodeReferenceElement {
}
