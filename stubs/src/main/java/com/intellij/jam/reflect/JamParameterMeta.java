// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.jam.reflect;

import com.intellij.psi.PsiParameter;
import com.intellij.semantic.SemKey;

/** The meta of JAM elements over {@link PsiParameter}s. */
public class JamParameterMeta<T> extends JamMemberMeta<PsiParameter, T> {
  public JamParameterMeta(Object parent, Class<? extends T> jamClass, SemKey<T> key) {
    super(parent, PsiParameter.class, jamClass, key);
  }

  /**
   * Declares the annotation of the elements. The stand-in finds elements through the conditions registered with
   * {@link #register}; the annotation meta reads its annotation from the PSI itself.
   */
  public JamParameterMeta<T> addAnnotation(JamAnnotationMeta annotationMeta) {
    return this;
  }
}
