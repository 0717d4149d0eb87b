/*
 * Reports a CDI alternative bean class that is also vetoed. checkClass gets the alternative
 * annotation from getAlternativeAnnotation. If one is found and CdiInjectionUtils says the class
 * is vetoed for the module, the problem is registered on that annotation.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CdiAlternativeInspection extends CdiBaseInspection {

  @Override
  protected void checkClass(@NotNull PsiClass psiClass, @NotNull ProblemsHolder holder, @NotNull Module module) {
    final PsiAnnotation alAnnotation = getAlternativeAnnotation(psiClass);
    if (alAnnotation != null && CdiInjectionUtils.isVetoedClass(module, psiClass)) {
      registerProblem(holder, getIdentifyingElement(alAnnotation), CdiInspectionBundle.message("alternative.bean.should.not.be.vetoed"));
    }
  }

  /**
   * Returns the direct alternative annotation first. Only when there is none does it search the
   * stereotype annotations listed by getAlternativeStereotypeAnnotationClasses. The module for
   * that search comes from findModuleForPsiElement rather than from checkClass. With no module,
   * the result is null. For example, a class that carries only such a stereotype returns the
   * stereotype annotation, so the vetoed problem highlights the stereotype.
   */
  @Nullable
  private static PsiAnnotation getAlternativeAnnotation(@NotNull PsiClass psiClass) {
    // try to find @Alternative annotations
    final PsiAnnotation alAnnotation =
      AnnotationUtil.findAnnotation(psiClass, CdiAnnoConstants.ALTERNATIVE_ANNOTATION.fqn(psiClass));

    if (alAnnotation != null) {
      return alAnnotation;
    }

    // try to find @Alternative stereotype annotations
    final Module module = ModuleUtilCore.findModuleForPsiElement(psiClass);
    if (module != null) {
      return AnnotationUtil.findAnnotation(
        psiClass, CdiCommonUtils.getQualifiedNames(CdiCommonUtils.getAlternativeStereotypeAnnotationClasses(module))
      );
    }
    return null;
  }
}
