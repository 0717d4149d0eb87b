// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public interface PsiField extends PsiMember, PsiVariable {
  PsiField[] EMPTY_ARRAY = new PsiField[0];
}
