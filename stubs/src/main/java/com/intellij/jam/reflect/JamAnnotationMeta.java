// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.jam.reflect;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElementRef;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.semantic.SemKey;

/** An annotation of a JAM element, by its qualified name. */
public class JamAnnotationMeta {
  private final String myAnnoName;

  /** {@code archetype} (the annotation's attribute metas) and {@code key} are not used by the stand-in. */
  public JamAnnotationMeta(String annoName, Object archetype, SemKey<JamAnnotationMeta> key) {
    myAnnoName = annoName;
  }

  public PsiAnnotation getAnnotation(PsiModifierListOwner owner) {
    return owner == null ? null : owner.getAnnotation(myAnnoName);
  }

  /** A reference that finds the annotation on {@code owner} each time it is asked. */
  public PsiElementRef<PsiAnnotation> getAnnotationRef(PsiModifierListOwner owner) {
    return new PsiElementRef<>(() -> getAnnotation(owner));
  }
}
