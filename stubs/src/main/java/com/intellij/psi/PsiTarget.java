// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

/** A target to navigate to that is not itself a PSI element. */
public interface PsiTarget {
  boolean isValid();

  PsiElement getNavigationElement();
}
