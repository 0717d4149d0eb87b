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

  /** A blank placeholder named after the kind of element. */
  default javax.swing.Icon getIcon(int flags) {
    return com.intellij.openapi.util.IconLoader.getIcon("/nodes/" + getClass().getSimpleName(), PsiElement.class);
  }

  /** Adds a copy of the element (a member made by the element factory) into this one's text; returns the added element. */
  default PsiElement add(PsiElement element) { throw new UnsupportedOperationException("cannot add to " + this); }
}
