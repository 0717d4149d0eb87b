// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public interface PsiElementFactory {
  PsiClassType createType(PsiClass aClass);

  PsiClassType createType(PsiClass aClass, PsiType... parameters);

  PsiType createTypeFromText(String text, PsiElement context);
}
