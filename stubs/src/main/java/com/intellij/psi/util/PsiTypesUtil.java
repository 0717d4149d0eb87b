// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.util;

import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiType;

public final class PsiTypesUtil {
  private PsiTypesUtil() {
  }

  public static PsiClass getPsiClass(PsiType type) { return type instanceof PsiClassType classType ? classType.resolve() : null; }

  /** The class's type (raw for a generic class). */
  public static PsiClassType getClassType(PsiClass psiClass) {
    return JavaPsiFacade.getElementFactory(psiClass.getProject()).createType(psiClass);
  }
}
