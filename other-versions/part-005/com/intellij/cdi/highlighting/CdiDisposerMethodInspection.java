/*
 * Flags disposer methods of a managed bean that mark more than one parameter with
 * javax.enterprise.inject.Disposes. checkManagedBean takes the disposer methods found for the
 * bean's annotated item, counts their annotated parameters through getDisposeParameters, and
 * registers one problem per offending method on its name.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.beans.ManagedBeanDescriptor;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CdiDisposerMethodInspection extends CdiBaseInspection {

  @Override
  protected void checkManagedBean(final ManagedBeanDescriptor descriptor, final ProblemsHolder holder) {
    final List<PsiMethod> methods = CdiCommonUtils.getDisposerMethods(descriptor.getAnnotatedItem());

    for (PsiMethod method : methods) {
      // Methods with zero or one annotated parameter are not reported here; two parameters both
      // marked Disposes give size 2 and one problem.
      if (getDisposeParameters(method).size() > 1) {
        holder.registerProblem(method.getNameIdentifier(), CdiInspectionBundle.message("CdiDisposerMethodInspection.too.many.dispose.parameters"));
      }
    }
  }

  private static Set<PsiParameter> getDisposeParameters(@NotNull final PsiMethod method) {
    // Collects each matching parameter once; the caller uses only the size of the set.
    final Set<PsiParameter> disposedParameters = new HashSet<PsiParameter>();
    for (PsiParameter psiParameter : method.getParameterList().getParameters()) {
      if (AnnotationUtil.isAnnotated(psiParameter, "javax.enterprise.inject.Disposes", true)) {
        disposedParameters.add(psiParameter);
      }
    }
    return disposedParameters;
  }

  @Nls
  @NotNull
  public String getDisplayName() {
    return CdiInspectionBundle.message("inspection.name.disposer.method.errors");
  }

  @NonNls
  @NotNull
  public String getShortName() {
    return "CdiDisposerMethodInspection";
  }

  @NotNull
  @Override
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.ERROR;
  }
}
