// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public interface PsiTypeParameter extends PsiClass {
  PsiTypeParameter[] EMPTY_ARRAY = new PsiTypeParameter[0];
}
