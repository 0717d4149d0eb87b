// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public interface PsiMethod extends PsiTypeParameterListOwner, PsiNameIdentifierOwner {
  PsiMethod[] EMPTY_ARRAY = new PsiMethod[0];

  PsiType getReturnType();

  PsiParameterList getParameterList();

  boolean isConstructor();

  PsiMethod[] findSuperMethods();
}
