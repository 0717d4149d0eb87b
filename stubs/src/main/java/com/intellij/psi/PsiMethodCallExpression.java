// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public interface PsiMethodCallExpression extends PsiExpression {
  PsiMethod resolveMethod();

  PsiExpression[] getArguments();

  PsiExpression getQualifierExpression();

  /** The called name with its qualifier ({@code event.fire}); its name element is the call's identifier leaf. */
  PsiReferenceExpression getMethodExpression();

  PsiExpressionList getArgumentList();
}
