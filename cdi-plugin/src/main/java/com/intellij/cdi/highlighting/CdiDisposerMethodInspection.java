/*
 * Checks each disposer method that CdiCommonUtils.getDisposerMethods returns for a class. A method
 * is reported if it is abstract, and separately if more than one of its parameters carries the
 * disposes annotation, so one method can get both problems.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiParameter;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class CdiDisposerMethodInspection extends CdiBaseInspection {

  @Override
  protected void checkClass(@NotNull PsiClass aClass, @NotNull ProblemsHolder holder, @NotNull Module module) {
    for (PsiMethod method : CdiCommonUtils.getDisposerMethods(aClass)) {
      if (method.getModifierList().hasModifierProperty(PsiModifier.ABSTRACT)) {
        registerProblem(holder, getIdentifyingElement(method), CdiInspectionBundle.message("CdiDisposerMethodInspection.non.abstract.disposer.method"));
      }

      // Two annotated parameters give a size of 2 and a problem, while one gives none. A method
      // with zero such parameters is not flagged here.
      if (getDisposeParameters(method).size() > 1) {
        registerProblem(holder, getIdentifyingElement(method), CdiInspectionBundle.message("CdiDisposerMethodInspection.too.many.dispose.parameters"));
      }
    }
  }

  /**
   * The annotation name is resolved relative to the method. CHECK_HIERARCHY also counts a
   * parameter whose matching parameter in an overridden method carries the annotation.
   */
  private static Set<PsiParameter> getDisposeParameters(@NotNull PsiMethod method) {
    final Set<PsiParameter> disposedParameters = new HashSet<>();
    final String disposesAnno = CdiAnnoConstants.DISPOSES_ANNOTATION.fqn(method);

    for (PsiParameter parameter : method.getParameterList().getParameters()) {
      if (AnnotationUtil.isAnnotated(parameter, disposesAnno, AnnotationUtil.CHECK_HIERARCHY)) {
        disposedParameters.add(parameter);
      }
    }

    return disposedParameters;
  }
}
