// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

import com.intellij.psi.search.GlobalSearchScope;

public interface PsiElementFactory {
  PsiClassType createType(PsiClass aClass);

  PsiClassType createType(PsiClass aClass, PsiType... parameters);

  PsiClassType createTypeByFQClassName(String qName, GlobalSearchScope resolveScope);

  PsiType createTypeFromText(String text, PsiElement context);
}
