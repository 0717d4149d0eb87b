/*
 * Validates classes that carry CDI bean annotations but are not already recognized as managed or
 * enterprise beans. Annotation types and recognized beans are skipped. The module's bean
 * annotation names are collected once and drive two independent blocks. The first block, for
 * classes containing those annotations, checks the constructor, generic non-Dependent classes,
 * non-static inner classes and disallowed ancestors. The second, for classes annotated directly,
 * requires a concrete class or a decorator. Every failing check adds its own error on the class
 * name, so one class can get several.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.manager.CdiDescriptorsFactory;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiManagedBeanValidationUtils;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiModifier;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CdiManagedBeanInconsistencyInspection extends CdiBaseInspection {

  @Override
  protected void checkClass(PsiClass aClass, ProblemsHolder holder, @NotNull Module module) {
    // Annotation types and classes already accepted as managed or enterprise beans are not
    // validated further.
    if (aClass.isAnnotationType() || CdiCommonUtils.isManagedBean(aClass) || CdiCommonUtils.isEnterpraiseCdiBean(aClass)) {
      return;
    }

    PsiIdentifier identifier = aClass.getNameIdentifier();
    // A class without a name identifier, such as an anonymous class, has nothing to anchor a
    // problem on, so it is skipped.
    if (identifier == null) {
      return;
    }

    List<String> allAnnotations = CdiCommonUtils.collectCdiBeansAnnotations(module);

    if (CdiCommonUtils.isClassContainsCdiAnnotations(aClass, allAnnotations)) {
      if (!CdiManagedBeanValidationUtils.hasAppropriateConstructor(aClass)) {
        holder.registerProblem(identifier, CdiInspectionBundle.message("CdiManagedBeanInconsistencyInspection.no.appropriate.constructor"));
      }

      // Abstract classes are exempt. A generic class passes only when its scope is Dependent:
      // class Box<T> marked @Dependent passes, while the same class with another or no resolved
      // scope is reported.
      if (!aClass.hasModifierProperty(PsiModifier.ABSTRACT) && (CdiManagedBeanValidationUtils.isParameterizedType(aClass) && !isDependentScoped(aClass))) {
        holder.registerProblem(identifier, CdiInspectionBundle.message("CdiManagedBeanInconsistencyInspection.parameterized.class"));
      }

      if (CdiManagedBeanValidationUtils.isNonStaticInner(aClass)) {
        holder.registerProblem(identifier, CdiInspectionBundle.message("CdiManagedBeanInconsistencyInspection.static.inner.class"));
      }

      String unallowedAncestor = CdiManagedBeanValidationUtils.getDisallowedAncestor(aClass);
      if (unallowedAncestor != null) {
        holder.registerProblem(identifier, CdiInspectionBundle.message("CdiManagedBeanInconsistencyInspection.unallowed.ancessor", unallowedAncestor));
      }
    }

    // Flags 0 means only annotations written on the class itself count, not inherited ones. This
    // block runs even when the previous block already reported problems.
    if (AnnotationUtil.isAnnotated(aClass, allAnnotations, 0)) {
      if (!CdiManagedBeanValidationUtils.isConcreteClass(aClass) && !CdiManagedBeanValidationUtils.isDecoratorClass(aClass)) {
        holder.registerProblem(identifier, CdiInspectionBundle.message("CdiManagedBeanInconsistencyInspection.not.concrete.class"));
      }
    }
  }

  private static boolean isDependentScoped(@NotNull PsiClass aClass) {
    // A full bean descriptor is built just to read the scope; a null scope counts as not
    // Dependent.
    final CdiBeanDescriptor cdiBeanDescriptor = CdiDescriptorsFactory.createCdiBeanDescriptor(aClass);
    PsiClass scope = cdiBeanDescriptor.getScopeType();

    return scope != null && "javax.enterprise.context.Dependent".equals(scope.getQualifiedName());
  }

  @Nls
  @NotNull
  public String getDisplayName() {
    return CdiInspectionBundle.message("inspection.name.managed.bean.inconsistency.errors");
  }

  @NonNls
  @NotNull
  public String getShortName() {
    return "CdiManagedBeanInconsistencyInspection";
  }

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.ERROR;
  }
}
