/*
 * Reports misused specialization. For each specialization that the module's JAM model lists for a
 * class, the annotated member is checked against the member it specializes, and a failure is
 * flagged on the annotation. Classes and methods follow different rules, and members of other
 * kinds are not checked.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.jam.CdiJamModel;
import com.intellij.cdi.jam.specialization.CdiSpecializes;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the members annotated with {@code @Specializes}:
 * <ul>
 * <li>a specializing class must directly extend the class of another managed bean (not {@code java.lang.Object})</li>
 * <li>a specializing method must be a non-static producer method that directly overrides another producer method</li>
 * </ul>
 */
public final class CdiSpecializesInspection extends CdiBaseInspection {

  @Override
  protected void checkClass(@NotNull PsiClass aClass, @NotNull ProblemsHolder holder, @NotNull Module module) {
    // Each entry pairs the annotated member with the member it specializes; the instanceof and
    // null checks below also reject a missing specialized member.
    for (CdiSpecializes<?> specializes : CdiJamModel.getModel(module).getSpecializes(aClass)) {
      final PsiMember member = specializes.getPsiElement();
      final PsiMember specialized = specializes.getSpecializedMember();
      if (member instanceof PsiClass) {
        // The check fails when the specialized member is not a class, is java.lang.Object, or is
        // not a managed bean.
        if (!isSpecializedBeanClass(specialized)) {
          registerProblem(holder, getSpecializesAnnotation(member), CdiInspectionBundle.message("CdiSpecializesInspection.must.extend.managed.bean"));
        }
      } else if (member instanceof PsiMethod) {
        // There are three ways to fail: the method is not a producer, it is static, or the method
        // it specializes is not a producer.
        if (!isProducer(member) || member.hasModifierProperty(PsiModifier.STATIC) || !isProducer(specialized)) {
          registerProblem(holder, getSpecializesAnnotation(member), CdiInspectionBundle.message("CdiSpecializesInspection.must.override.producer.method"));
        }
      }
    }
  }

  private static boolean isSpecializedBeanClass(PsiMember specialized) {
    return specialized instanceof PsiClass
           && !"java.lang.Object".equals(((PsiClass)specialized).getQualifiedName())
           && CdiCommonUtils.isManagedBean((PsiClass)specialized);
  }

  private static boolean isProducer(PsiMember member) {
    // This is null-safe, so a missing member counts as not a producer.
    return member != null && CdiAnnoConstants.PRODUCES_ANNOTATION.isAnnotated(member, 0);
  }

  private static PsiElement getSpecializesAnnotation(@NotNull PsiMember member) {
    // The problem goes on the specialization annotation, found under any of the names the constant
    // lists; without one it falls back to the member's name.
    final PsiAnnotation annotation = AnnotationUtil.findAnnotation(member, CdiAnnoConstants.SPECIALIZES_ANNOTATION.all());
    return annotation != null ? annotation : getIdentifyingElement(member);
  }
}
