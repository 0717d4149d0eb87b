// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

/** A pointer to an element that survives edits: after the PSI is built again it gives the element anew. */
public interface SmartPsiElementPointer<E extends PsiElement> {
  E getElement();
}
