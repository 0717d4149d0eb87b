// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public interface PsiElementFactory {
  PsiClassType createType(PsiClass aClass);

  PsiClassType createType(PsiClass aClass, PsiType... parameters);

  PsiType createTypeFromText(String text, PsiElement context);

  /** A method from its text, not in any file until a class adds it. */
  PsiMethod createMethodFromText(String text, PsiElement context);

  /** {@code private TYPE NAME;}, not in any file until a class adds it. */
  PsiField createField(String name, PsiType type);

  /** {@code public RETURN_TYPE NAME() {}}, not in any file until a class adds it. */
  PsiMethod createMethod(String name, PsiType returnType);

  PsiParameter createParameter(String name, PsiType type);
}
