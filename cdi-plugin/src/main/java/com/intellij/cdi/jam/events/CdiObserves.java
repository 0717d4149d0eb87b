/*
 * Describes a method parameter and its annotation, which may be absent, under OBSERVES_JAM_KEY.
 * The default methods get the declaring method and the event type from that parameter alone.
 */
package com.intellij.cdi.jam.events;

import com.intellij.jam.JamElement;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.semantic.SemKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CdiObserves extends JamElement {

  SemKey<CdiObserves> OBSERVES_JAM_KEY = SemKey.createKey("CdiObserves");

  @NotNull
  PsiParameter getPsiElement();

  @Nullable
  PsiAnnotation getAnnotation();

  @Nullable
  default PsiMethod getPsiMethod() {
    // A parameter of a lambda or a catch block has a declaration scope that is not a method, so
    // this returns null instead of failing a cast.
    return getPsiElement().getDeclarationScope() instanceof PsiMethod method ? method : null;
  }

  @Nullable
  default PsiType getType() {
    return getPsiElement().getType();
  }
}
