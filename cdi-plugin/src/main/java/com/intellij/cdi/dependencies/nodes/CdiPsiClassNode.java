package com.intellij.cdi.dependencies.nodes;

import com.intellij.psi.PsiClass;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * A class: the bean whose dependencies are shown, a class that injects it, or the type of an injection point that no
 * bean provides.
 */
public class CdiPsiClassNode implements CdiNode {
  private final PsiClass myPsiClass;

  public CdiPsiClassNode(@NotNull PsiClass psiClass) {
    myPsiClass = psiClass;
  }

  @Override
  public String getName() {
    return myPsiClass.getName();
  }

  @Override
  @NotNull
  public PsiClass getIdentifyingElement() {
    return myPsiClass;
  }

  @Override
  public Icon getIcon() {
    return myPsiClass.getIcon(0);
  }

  /**
   * Equal only to a node of exactly the same runtime class that wraps an equal PsiClass, so
   * subclass nodes never match.
   */
  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && myPsiClass.equals(((CdiPsiClassNode)o).myPsiClass);
  }

  /**
   * Consistent with equals, which compares only the wrapped class.
   */
  @Override
  public int hashCode() {
    return myPsiClass.hashCode();
  }
}
