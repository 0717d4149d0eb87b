// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;
import com.intellij.psi.search.GlobalSearchScope;

public interface PsiElement extends UserDataHolder {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  Project getProject();

  PsiFile getContainingFile();

  default PsiManager getManager() { return PsiManager.getInstance(getProject()); }

  GlobalSearchScope getResolveScope();

  boolean isValid();

  PsiElement getParent();

  String getText();

  /** The element to go to when the user navigates to this one. */
  default PsiElement getNavigationElement() { return this; }

  TextRange getTextRange();

  default int getTextOffset() { TextRange range = getTextRange(); return range == null ? -1 : range.getStartOffset(); }
}
