// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;

import java.util.List;

public class LocalSearchScope extends SearchScope {
  private final List<PsiElement> myScope;

  public LocalSearchScope(PsiElement... scope) { myScope = List.of(scope); }

  public PsiElement[] getScope() { return myScope.toArray(PsiElement.EMPTY_ARRAY); }
}
