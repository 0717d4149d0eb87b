// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.jam.reflect;

import com.intellij.psi.PsiClass;
import com.intellij.semantic.SemKey;

/** The meta of JAM elements over {@link PsiClass}s. */
public class JamClassMeta<T> extends JamMemberMeta<PsiClass, T> {
  public JamClassMeta(Object parent, Class<? extends T> jamClass, SemKey<T> key) {
    super(parent, PsiClass.class, jamClass, key);
  }
}
