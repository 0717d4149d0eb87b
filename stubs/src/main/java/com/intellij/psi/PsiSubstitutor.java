// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public interface PsiSubstitutor {
  PsiType substitute(PsiTypeParameter typeParameter);

  PsiType substitute(PsiType type);

  PsiSubstitutor EMPTY = new PsiSubstitutor() {
    @Override
    public PsiType substitute(PsiTypeParameter typeParameter) { return null; }

    @Override
    public PsiType substitute(PsiType type) { return type; }
  };
}
