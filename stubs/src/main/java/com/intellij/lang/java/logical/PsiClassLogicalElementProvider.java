// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.lang.java.logical;

import com.intellij.psi.PsiClass;

/** Gives the logical model of a class in the editor, or null. */
public abstract class PsiClassLogicalElementProvider<T> {
  public abstract T convert(PsiClass p);
}
