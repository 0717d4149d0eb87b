// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public interface PsiSubstitutor {
  /** Substitutes nothing: a type parameter stands for itself. */
  PsiSubstitutor EMPTY = new PsiSubstitutor() {
    @Override
    public PsiType substitute(PsiTypeParameter typeParameter) { return JavaPsiFacade.getElementFactory(typeParameter.getProject()).createType(typeParameter); }

    @Override
    public PsiType substitute(PsiType type) { return type; }
  };

  PsiType substitute(PsiTypeParameter typeParameter);

  PsiType substitute(PsiType type);}
