// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

import java.util.function.Supplier;

/** A reference to a PSI element that is found again each time it is asked for (it may be absent). */
public final class PsiElementRef<T extends PsiElement> {
  private final Supplier<? extends T> myFinder;

  public PsiElementRef(Supplier<? extends T> finder) { myFinder = finder; }

  public T getPsiElement() { return myFinder.get(); }
}
