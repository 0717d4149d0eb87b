/*
 * Wraps a bean member with a name of its own. getName returns the bean name, while every other
 * call is passed to the member, so the wrapper shares the member's project, file, text, range,
 * validity and user data. Two wrappers are equal when both the member and the name match.
 */
package com.intellij.cdi.jam;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.search.GlobalSearchScope;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;

/**
 * A named bean as a symbol: it bears the bean's EL name and stands where its class, producer method or producer field
 * stands, so that "go to symbol" finds it by that name and goes to the member.
 */
final class CdiBeanNameElement implements PsiNamedElement {
  /**
   * The class, method or field that declares the bean; every location call is passed to it.
   */
  private final PsiMember myMember;
  /**
   * The bean name, which may differ from the member's own name.
   */
  private final String myName;

  CdiBeanNameElement(@NotNull PsiMember member, @NotNull String name) {
    myMember = member;
    myName = name;
  }

  @Override
  public String getName() { return myName; }

  @Override
  public PsiElement getNavigationElement() { return myMember; }

  @Override
  public Project getProject() { return myMember.getProject(); }

  @Override
  public PsiFile getContainingFile() { return myMember.getContainingFile(); }

  @Override
  public GlobalSearchScope getResolveScope() { return myMember.getResolveScope(); }

  @Override
  public boolean isValid() { return myMember.isValid(); }

  @Override
  public PsiElement getParent() { return myMember.getParent(); }

  @Override
  public String getText() { return myMember.getText(); }

  @Override
  public TextRange getTextRange() { return myMember.getTextRange(); }

  @Override
  public int getTextOffset() { return myMember.getTextOffset(); }

  @Override
  public <T> T getUserData(@NotNull Key<T> key) { return myMember.getUserData(key); }

  @Override
  public <T> void putUserData(@NotNull Key<T> key, T value) { myMember.putUserData(key, value); }

  @Override
  public boolean equals(Object o) {
    // Equal wrappers need the same member and the same name; hashCode hashes both fields, which
    // keeps it consistent with this.
    return o instanceof CdiBeanNameElement other && myMember.equals(other.myMember) && myName.equals(other.myName);
  }

  @Override
  public int hashCode() { return Objects.hash(myMember, myName); }
}
