// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

/** A constant annotation value (string, number, boolean, char); getValue() is the evaluated constant. */
public interface PsiLiteralExpression extends PsiExpression {
  Object getValue();
}
