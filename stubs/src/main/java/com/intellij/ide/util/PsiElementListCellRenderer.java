// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ide.util;

import com.intellij.psi.PsiElement;

import javax.swing.Icon;

/** A list cell of a PSI element: its text, its container's text and its icon. */
public abstract class PsiElementListCellRenderer<T extends PsiElement> {
  public abstract String getElementText(T element);

  protected abstract String getContainerText(T element, String name);

  protected Icon getIcon(PsiElement element) { return null; }

  protected int getIconFlags() { return 0; }
}
