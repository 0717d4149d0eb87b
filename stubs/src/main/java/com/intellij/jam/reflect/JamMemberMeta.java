// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.jam.reflect;

import com.intellij.jam.JamService;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.semantic.SemKey;
import com.intellij.semantic.SemRegistrar;

import java.util.function.Predicate;

/** How the JAM elements of one kind of PSI member are made: the element class and its key. */
public abstract class JamMemberMeta<Psi extends PsiModifierListOwner, T> {
  private final Class<Psi> myPsiKind;
  private final Class<? extends T> myJamClass;
  private final SemKey<T> myKey;

  /** {@code parent} (a JAM archetype) is not used by the stand-in. */
  protected JamMemberMeta(Object parent, Class<Psi> psiKind, Class<? extends T> jamClass, SemKey<T> key) {
    myPsiKind = psiKind;
    myJamClass = jamClass;
    myKey = key;
  }

  public SemKey<T> getJamKey() { return myKey; }

  public Class<? extends T> getJamClass() { return myJamClass; }

  public Class<Psi> getPsiKind() { return myPsiKind; }

  /** The element of this meta over {@code psi}: one object per PSI element and project. */
  public T getJamElement(Psi psi) {
    return JamService.getJamService(psi.getProject()).getJamElement(myJamClass, psi);
  }

  /** Registers this meta's elements for the PSI members of its kind that satisfy {@code place}. */
  public void register(SemRegistrar registrar, Predicate<? super Psi> place) {
    registrar.registerSemElementProvider(myKey, myPsiKind, psi -> place.test(psi) ? getJamElement(psi) : null);
  }

  @Override
  public String toString() { return getClass().getSimpleName() + "(" + myJamClass.getName() + ", " + myKey + ")"; }
}
