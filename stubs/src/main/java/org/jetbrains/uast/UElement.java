// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package org.jetbrains.uast;

import com.intellij.psi.PsiElement;

/** A language-neutral view of a PSI element; for Java the source and the Java PSI are the same element. */
public interface UElement {
  PsiElement getSourcePsi();

  PsiElement getJavaPsi();

  /** The nearest enclosing element that has a view; null at the top. */
  UElement getUastParent();
}
