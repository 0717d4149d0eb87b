// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package org.jetbrains.uast;

import com.intellij.psi.PsiMethod;

public interface UCallExpression extends UElement {
  String getMethodName();

  PsiMethod resolve();

  UIdentifier getMethodIdentifier();
}
