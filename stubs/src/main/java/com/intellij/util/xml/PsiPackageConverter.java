// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml;

import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiPackage;

/** A package name, or a package pattern ({@code a.b.*}, {@code a.b.**}), to its package. */
public class PsiPackageConverter extends Converter<PsiPackage> {
  @Override
  public PsiPackage fromString(String s, ConvertContext context) {
    if (s == null || s.isBlank()) return null;
    String name = s.trim().replaceAll("(\\.\\*+)+$", "");
    return JavaPsiFacade.getInstance(context.getProject()).findPackage(name);
  }

  @Override
  public String toString(PsiPackage psiPackage, ConvertContext context) {
    return psiPackage == null ? null : psiPackage.getQualifiedName();
  }
}
