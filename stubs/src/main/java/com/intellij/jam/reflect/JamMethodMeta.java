// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.jam.reflect;

import com.intellij.psi.PsiMethod;
import com.intellij.semantic.SemKey;

/** The meta of JAM elements over {@link PsiMethod}s. */
public class JamMethodMeta<T> extends JamMemberMeta<PsiMethod, T> {
  public JamMethodMeta(Object parent, Class<? extends T> jamClass, SemKey<T> key) {
    super(parent, PsiMethod.class, jamClass, key);
  }
}
