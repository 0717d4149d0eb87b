package com.intellij.cdi.highlighting;

import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the observer methods (methods with a parameter annotated {@code @Observes} or {@code @ObservesAsync})
 * declared by a class:
 * <ul>
 * <li>an observer method must have exactly one observed event parameter</li>
 * <li>an observer method cannot be annotated @Produces or @Inject</li>
 * <li>an observer method cannot have a parameter annotated @Disposes</li>
 * <li>a decorator or an interceptor cannot declare observer methods</li>
 * </ul>
 */
public final class CdiObservesInspection extends CdiBaseInspection {

  @Override
  protected void checkClass(@NotNull PsiClass aClass, @NotNull ProblemsHolder holder, @NotNull Module module) {
    // a method is listed once per observed parameter
    final List<PsiMethod> observesMethods = CdiCommonUtils.getObservesMethods(aClass);
    final boolean decoratorOrInterceptor = CdiCommonUtils.isDecorator(aClass) || CdiCommonUtils.isInterceptor(aClass);

    // The LinkedHashSet visits each method once, in discovery order. The list keeps its duplicates
    // for counting.
    for (PsiMethod method : new LinkedHashSet<>(observesMethods)) {
      // Methods inherited from a superclass are reported only in their declaring class, so each
      // problem appears once.
      if (!aClass.equals(method.getContainingClass())) continue;

      // A method is listed once per observed parameter. Two @Observes parameters give a frequency
      // of 2, which is reported.
      if (Collections.frequency(observesMethods, method) > 1) {
        registerProblem(holder, getIdentifyingElement(method), CdiInspectionBundle.message("CdiObservesInspection.too.many.observes.parameters"));
      }

      // Flags 0 match only annotations written on the method itself.
      checkWrongAnnotation(method, CdiAnnoConstants.PRODUCES_ANNOTATION.isAnnotated(method, 0), CdiAnnoConstants.PRODUCES_ANNOTATION.fqn(method), holder);
      checkWrongAnnotation(method, CdiAnnoConstants.INJECT_ANNOTATION.isAnnotated(method, 0), CdiAnnoConstants.INJECT_ANNOTATION.fqn(method), holder);

      if (hasDisposesParameter(method)) {
        registerProblem(holder, getIdentifyingElement(method), CdiInspectionBundle.message("CdiObservesInspection.observer.with.disposes.parameter"));
      }

      // In a decorator or an interceptor, every observer method gets its own problem.
      if (decoratorOrInterceptor) {
        registerProblem(holder, getIdentifyingElement(method), CdiInspectionBundle.message("CdiObservesInspection.observer.in.decorator.or.interceptor"));
      }
    }
  }

  private static void checkWrongAnnotation(@NotNull PsiMethod method, boolean annotated, @NotNull String annotation, @NotNull ProblemsHolder holder) {
    if (annotated) {
      // The message shows the short name of the annotation, such as Produces for its qualified
      // name.
      registerProblem(holder, getIdentifyingElement(method), CdiInspectionBundle.message("CdiObservesInspection.observer.method.cannot.be.annotated", StringUtil.getShortName(annotation)));
    }
  }

  private static boolean hasDisposesParameter(@NotNull PsiMethod method) {
    for (PsiParameter parameter : method.getParameterList().getParameters()) {
      if (CdiAnnoConstants.DISPOSES_ANNOTATION.isAnnotated(parameter, 0)) {
        return true;
      }
    }
    return false;
  }
}
