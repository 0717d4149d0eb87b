// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInsight.navigation.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiNamedElement;

import javax.swing.Icon;

/** How a navigation target is shown in a popup: its text, its container and its icon. */
public class PsiTargetPresentationRenderer<T extends PsiElement> {
  public String getElementText(T element) {
    return element instanceof PsiNamedElement named && named.getName() != null ? named.getName() : element.getText();
  }

  public String getContainerText(T element) {
    if (element instanceof PsiMember member && member.getContainingClass() != null) return member.getContainingClass().getName();
    return element.getContainingFile() == null ? null : element.getContainingFile().getName();
  }

  protected Icon getIcon(T element) { return null; }
}
