// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.semantic;

import com.intellij.psi.PsiElement;

import java.util.function.Function;

/** What a {@link SemContributor} registers its element providers with. */
public interface SemRegistrar {
  /**
   * {@code provider} makes the element of {@code key} for a PSI element of kind {@code place}, or returns null when the
   * PSI element is not one of its elements.
   */
  <T, V extends PsiElement> void registerSemElementProvider(SemKey<T> key, Class<V> place,
                                                            Function<? super V, ? extends T> provider);
}
