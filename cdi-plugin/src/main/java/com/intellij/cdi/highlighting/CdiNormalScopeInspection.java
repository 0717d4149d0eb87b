/*
 * Warns when a bean with a normal scope exposes public instance fields. The first class annotation
 * matching one of the module's normal scope names is looked up. If one is found, each field that
 * is public and not static raises a warning on that scope annotation; the default severity is
 * WARNING.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CdiNormalScopeInspection extends CdiBaseInspection {

  @Override
  protected void checkClass(PsiClass psiClass, ProblemsHolder holder, @NotNull Module module) {
    checkPublicFields(psiClass, holder, module);
  }

  // Normal scoped beans must not have public non-static fields
  private static void checkPublicFields(PsiClass psiClass, ProblemsHolder holder, Module module) {
    // Null when the class carries none of the module's normal scope annotations, in which case no
    // field is examined.
    PsiAnnotation normalScope = AnnotationUtil.findAnnotation(psiClass, CdiCommonUtils.getNormalScopeQualifiedNames(module));

    if (normalScope != null) {
      for (PsiField field : psiClass.getFields()) {
        PsiModifierList modifierList = field.getModifierList();
        // Fields without a modifier list are skipped.
        if (modifierList != null) {
          // Public static fields are allowed. Each offending field adds its own report on the same
          // scope annotation, so two such fields give two warnings.
          if (modifierList.hasModifierProperty(PsiModifier.PUBLIC) && !modifierList.hasModifierProperty(PsiModifier.STATIC)) {
            holder.registerProblem(normalScope, CdiInspectionBundle.message("CdiNormalScopeInspection.public.field.in.normal.scoped.beans"));
          }
        }
      }
    }
  }

  @Nls
  @NotNull
  public String getDisplayName() {
    return CdiInspectionBundle.message("inspection.name.bean.normal.scope.inconsystency");
  }

  @NonNls
  @NotNull
  public String getShortName() {
    return "CdiNormalScopeInspection";
  }

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WARNING;
  }
}
