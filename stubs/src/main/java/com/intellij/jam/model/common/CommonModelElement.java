// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.jam.model.common;

import com.intellij.psi.PsiElement;

import java.util.Objects;

/** A model element over a PSI element. */
public interface CommonModelElement {
  PsiElement getPsiElement();

  PsiElement getIdentifyingPsiElement();

  boolean isValid();

  /** A model element that keeps its PSI element itself; equal when of the same class over equal PSI elements. */
  abstract class PsiBase implements CommonModelElement {
    @Override
    public abstract PsiElement getPsiElement();

    @Override
    public PsiElement getIdentifyingPsiElement() { return getPsiElement(); }

    @Override
    public boolean isValid() {
      PsiElement element = getPsiElement();
      return element != null && element.isValid();
    }

    @Override
    public boolean equals(Object o) {
      return this == o || o != null && getClass() == o.getClass() && Objects.equals(getPsiElement(), ((PsiBase)o).getPsiElement());
    }

    @Override
    public int hashCode() { return Objects.hashCode(getPsiElement()); }
  }
}
