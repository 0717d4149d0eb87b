/*
 * Reads an integer priority from a javax or jakarta Priority annotation on a class, method or
 * field. The three metas register this one class under JAM_KEY, so each kind of member resolves to
 * the same element. getPriority then looks up the annotation on the connected member.
 */
package com.intellij.cdi.jam.priority;

import com.intellij.jam.JamElement;
import com.intellij.jam.annotations.JamPsiConnector;
import com.intellij.jam.annotations.JamPsiValidity;
import com.intellij.jam.model.util.JamCommonUtil;
import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.jam.reflect.JamFieldMeta;
import com.intellij.jam.reflect.JamMethodMeta;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiMember;
import com.intellij.semantic.SemKey;

import org.jetbrains.annotations.NotNull;

/**
 * {@code @Priority} on a bean class or a producer: the priority of an alternative.
 */
public abstract class Priority implements JamElement {

  /**
   * The names are checked in this order, so a member that carries both annotations gets the javax
   * value.
   */
  public static final String[] PRIORITY_ANNOTATIONS = {"javax.annotation.Priority", "jakarta.annotation.Priority"};

  public static final SemKey<Priority> JAM_KEY = SemKey.createKey("Priority");

  public static final JamClassMeta<Priority> CLASS_META = new JamClassMeta<Priority>(null, Priority.class, JAM_KEY);
  public static final JamMethodMeta<Priority> METHOD_META = new JamMethodMeta<Priority>(null, Priority.class, JAM_KEY);
  public static final JamFieldMeta<Priority> FIELD_META = new JamFieldMeta<Priority>(null, Priority.class, JAM_KEY);

  @JamPsiConnector
  @NotNull
  public abstract PsiMember getPsiElement();

  @JamPsiValidity
  public abstract boolean isPsiValid();

  public int getPriority() {
    for (String annotationName : PRIORITY_ANNOTATIONS) {
      final PsiAnnotation annotation = getPsiElement().getAnnotation(annotationName);
      if (annotation != null) {
        // A value that does not give an Integer returns 0 here; the loop does not go on to the
        // jakarta name.
        final Integer value = JamCommonUtil.getObjectValue(annotation.findAttributeValue("value"), Integer.class);
        return value != null ? value : 0;
      }
    }
    // Neither annotation is present: 0, the same result as an unreadable value.
    return 0;
  }
}
