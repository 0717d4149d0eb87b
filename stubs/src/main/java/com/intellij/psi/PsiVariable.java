// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public interface PsiVariable extends PsiModifierListOwner, PsiNameIdentifierOwner {
  PsiType getType();

  /** The value of a constant variable (static final with a constant initializer), else null. */
  default Object computeConstantValue() { return null; }
}
