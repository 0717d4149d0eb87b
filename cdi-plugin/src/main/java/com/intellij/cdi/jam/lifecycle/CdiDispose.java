/*
 * A JAM element bound to a method parameter. META registers the class under SEM_KEY with null as
 * its first argument. JAM implements the abstract methods marked @JamPsiConnector and
 * @JamPsiValidity.
 */
package com.intellij.cdi.jam.lifecycle;

import com.intellij.jam.JamElement;
import com.intellij.jam.annotations.JamPsiConnector;
import com.intellij.jam.annotations.JamPsiValidity;
import com.intellij.jam.reflect.JamParameterMeta;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.semantic.SemKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CdiDispose implements JamElement {

  public static final SemKey<CdiDispose> SEM_KEY = SemKey.createKey("CdiDispose");

  public static final JamParameterMeta<CdiDispose> META = new JamParameterMeta<CdiDispose>(null, CdiDispose.class, SEM_KEY);

  @JamPsiConnector
  @NotNull
  public abstract PsiParameter getPsiElement();

  @JamPsiValidity
  public abstract boolean isPsiValid();

  @Nullable
  public PsiMethod getPsiMethod() {
    // The pattern match gives null when the declaration scope is not a method, such as a lambda or
    // catch parameter.
    return getPsiElement().getDeclarationScope() instanceof PsiMethod method ? method : null;
  }
}
