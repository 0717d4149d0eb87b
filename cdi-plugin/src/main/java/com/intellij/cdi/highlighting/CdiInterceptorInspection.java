/*
 * Reports an interceptor class that declares no interceptor binding type. checkClass runs the
 * check only for classes CdiCommonUtils.isInterceptor accepts, and the binding types are resolved
 * in the context of the given module. An empty result produces a single error on the class name;
 * the default severity is ERROR.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiClass;

import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CdiInterceptorInspection extends CdiBaseInspection {

  @Override
  protected void checkClass(PsiClass psiClass, ProblemsHolder holder, @NotNull Module module) {
    if (CdiCommonUtils.isInterceptor(psiClass)) {
      checkInterceptorHasBindingTypes(psiClass, module, holder);
    }
  }

  // an interceptor must declare at least one interceptor binding type
  private static void checkInterceptorHasBindingTypes(PsiClass psiClass, Module module, ProblemsHolder holder) {
    final Set<PsiClass> classes = CdiCommonUtils.getInterceptorBindingTypesClasses(psiClass, module);

    // Only an empty set is reported, and it is anchored on the class name identifier; a single
    // binding type is enough to pass.
    if (classes.size() == 0) {
      holder.registerProblem(
        psiClass.getNameIdentifier(),
        CdiInspectionBundle.message("CdiInterceptorInspection.no.binding.type")
      );
    }
  }

  @Nls
  @NotNull
  public String getDisplayName() {
    return CdiInspectionBundle.message("inspection.name.interceptor.errors");
  }

  @NonNls
  @NotNull
  public String getShortName() {
    return "CdiInterceptorInspection";
  }

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.ERROR;
  }
}
