// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

/** A class literal {@code X.class}. */
public interface PsiClassObjectAccessExpression extends PsiExpression {
  PsiTypeElement getOperand();
}
