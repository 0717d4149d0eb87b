// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.jam.reflect;

import com.intellij.psi.PsiField;
import com.intellij.semantic.SemKey;

/** The meta of JAM elements over {@link PsiField}s. */
public class JamFieldMeta<T> extends JamMemberMeta<PsiField, T> {
  public JamFieldMeta(Object parent, Class<? extends T> jamClass, SemKey<T> key) {
    super(parent, PsiField.class, jamClass, key);
  }
}
