// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

/** Points to a PSI element. */
public interface SmartPsiElementPointer<E extends PsiElement> {
  E getElement();
}
