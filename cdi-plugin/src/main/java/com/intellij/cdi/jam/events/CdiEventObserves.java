/*
 * Models a method parameter that carries javax.enterprise.event.Observes as a JAM element. META
 * ties this class to ANNO_META under JAM_KEY, a sub key of the inherited OBSERVES_JAM_KEY. The
 * constructor keeps the parameter and a reference to its annotation, and the getters read from
 * both.
 */
package com.intellij.cdi.jam.events;

import com.intellij.jam.model.common.CommonModelElement;
import com.intellij.jam.reflect.JamAnnotationMeta;
import com.intellij.jam.reflect.JamParameterMeta;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementRef;
import com.intellij.psi.PsiParameter;
import com.intellij.semantic.SemKey;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiEventObserves extends CommonModelElement.PsiBase implements CdiObserves {

  /**
   * Key under which ANNO_META is registered, derived from the inherited JAM_ANNOTATION_KEY.
   */
  public static final SemKey<JamAnnotationMeta> JAM_ANNO_META_KEY = JAM_ANNOTATION_KEY.subKey("CdiEventObserves");

  private static final SemKey<CdiEventObserves> JAM_KEY = OBSERVES_JAM_KEY.subKey("CdiEventObserves");

  public static final JamAnnotationMeta ANNO_META = new JamAnnotationMeta("javax.enterprise.event.Observes", null, JAM_ANNO_META_KEY);

  /**
   * Parameter meta that links this class, its JAM_KEY and ANNO_META, so each instance is bound to
   * one annotated parameter.
   */
  @NotNull
  public static final JamParameterMeta<CdiEventObserves> META = new JamParameterMeta<CdiEventObserves>(null, CdiEventObserves.class, JAM_KEY).addAnnotation(ANNO_META);

  private final PsiParameter myPsiElement;
  /**
   * A reference is held rather than the annotation itself, so getAnnotation resolves it on each
   * call.
   */
  private final PsiElementRef<PsiAnnotation> myPsiAnnotation;

  public CdiEventObserves(@NotNull final PsiParameter psiParameter) {
    myPsiElement = psiParameter;
    myPsiAnnotation = ANNO_META.getAnnotationRef(psiParameter);
  }

  @Override
  @NotNull
  public PsiParameter getPsiElement() {
    return myPsiElement;
  }

  /**
   * The annotation is looked up again on every call; when it is absent the parameter is returned,
   * so the result is non-null for a non-null parameter.
   */
  public PsiElement getIdentifyingPsiElement() {
    PsiAnnotation annotation = ANNO_META.getAnnotation(myPsiElement);
    return annotation != null ? annotation : getPsiElement();
  }

  @Override
  @Nullable
  public PsiAnnotation getAnnotation() {
    return myPsiAnnotation.getPsiElement();
  }

}
