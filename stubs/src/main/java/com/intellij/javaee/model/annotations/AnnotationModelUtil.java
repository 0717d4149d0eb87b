// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.javaee.model.annotations;

import com.intellij.jam.model.util.JamCommonUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiArrayInitializerMemberValue;
import com.intellij.psi.PsiClass;

import java.util.ArrayList;
import java.util.List;

public final class AnnotationModelUtil {
  private AnnotationModelUtil() { }

  /**
   * The classes named by attribute {@code attributeName} of {@code annotation} ({@code X.class} or {@code {X.class, Y.class}}),
   * one value per item, in order; a value is null when its class does not resolve. Empty when the attribute is absent.
   */
  public static List<AnnotationGenericValue<PsiClass>> getPsiClassArrayValue(PsiAnnotation annotation, String attributeName) {
    List<AnnotationGenericValue<PsiClass>> result = new ArrayList<>();
    PsiAnnotationMemberValue value = annotation.findAttributeValue(attributeName);
    if (value == null) return result;
    PsiAnnotationMemberValue[] items =
      value instanceof PsiArrayInitializerMemberValue array ? array.getInitializers() : new PsiAnnotationMemberValue[]{value};
    for (PsiAnnotationMemberValue item : items) {
      PsiClass psiClass = JamCommonUtil.getObjectValue(item, PsiClass.class);
      result.add(() -> psiClass);
    }
    return result;
  }
}
