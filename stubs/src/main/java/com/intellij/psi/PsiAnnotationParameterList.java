// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

/** The attributes written in an annotation. */
public interface PsiAnnotationParameterList extends PsiElement {
  PsiNameValuePair[] getAttributes();
}
