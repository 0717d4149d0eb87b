/*
 * Tells the IDE's unused-code analysis which elements count as used because CDI reaches them, only
 * in modules with CDI installed. isImplicitUsage runs a chain of checks: methods with an observer
 * or disposer parameter, classes declaring producer fields or methods, elements carrying a binding
 * type, stereotype or Produces annotation, and classes assignable to some injection point type.
 * isImplicitRead reuses that answer, and isImplicitWrite also accepts elements annotated with
 * Inject.
 */
package com.intellij.cdi.providers;

import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInsight.daemon.ImplicitUsageProvider;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.util.PsiTypesUtil;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Marks usages for elements annotated with specific Cdi annotations
 */
public class CdiImplicitUsageProvider implements ImplicitUsageProvider {

  /**
   * Parameter annotations that make the declaring method count as used, covering observer and
   * disposer methods.
   */
  private final static Collection<String> PARAM_ANNOTATIONS = Arrays.asList("javax.enterprise.event.Observes", "javax.enterprise.event.ObservesAsync", "javax.enterprise.inject.Disposes");


  @Override
  public boolean isImplicitUsage(final PsiElement element) {
    // Only modifier-list owners carry annotations, so anything else is never an implicit usage;
    // the casts in the annotation checks below rely on this.
    if (!(element instanceof PsiModifierListOwner)) return false;
    Module module = ModuleUtilCore.findModuleForPsiElement(element);
    if (module != null && CdiCommonUtils.isCdiInstalled(module)) {
      if (element instanceof PsiMethod) {
        PsiParameter[] parameters = ((PsiMethod)element).getParameterList().getParameters();
        for (PsiParameter parameter : parameters) {
          // Flag 0 checks only annotations written on the parameter itself, with no hierarchy
          // lookup.
          if (AnnotationUtil.isAnnotated(parameter, PARAM_ANNOTATIONS, 0)) {
            return true;
          }
        }
      }
      if (element instanceof PsiClass && isProducerClass((PsiClass)element)) return true;
      return AnnotationUtil.isAnnotated((PsiModifierListOwner)element, CdiCommonUtils.getBindingTypesQualifiedNames(module), 0)
             || AnnotationUtil.isAnnotated((PsiModifierListOwner)element, CdiCommonUtils.getStereotypeAnnotationNames(module), 0)
             || AnnotationUtil.isAnnotated((PsiModifierListOwner)element, "javax.enterprise.inject.Produces", 0)
             || isInjectedBeanCandidate(module, element);

    }
    return false;
  }

  private static boolean isProducerClass(@NotNull final PsiClass psiClass) {
    // A class qualifies if CdiCommonUtils finds at least one producer field or producer method in
    // it.
    return CdiCommonUtils.getProducerFields(psiClass).size() > 0
           || CdiCommonUtils.getProducerMethods(psiClass).size() > 0;
  }

  private static boolean isInjectedBeanCandidate(@NotNull final Module module, @NotNull final PsiElement element) {
    if (element instanceof PsiClass) {
      // Injection point types go into a set so a type shared by several injection points is tested
      // once; every check of a class rescans all injection points of the module.
      final Set<PsiType> ipTypes = ContainerUtil.map2Set(CdiInjectionUtils.getInjectionPoints(module), (InjectionPointDescriptor injectionPointDescriptor) -> injectionPointDescriptor.getType());
      for (PsiType ipType : ipTypes) {
        // For example, a class implementing an interface that some injection point declares as its
        // type counts as used; null injection point types are skipped.
        if (ipType != null && ipType.isAssignableFrom(PsiTypesUtil.getClassType((PsiClass)element))) return true;
      }
    }
    return false;
  }


  @Override
  public boolean isImplicitRead(final PsiElement element) {
    return isImplicitUsage(element);
  }

  @Override
  public boolean isImplicitWrite(final PsiElement element) {
    // Elements annotated with Inject receive values from the container, so they count as written
    // even when none of the other CDI checks match.
    return isImplicitUsage(element) || (element instanceof PsiModifierListOwner && AnnotationUtil.isAnnotated(((PsiModifierListOwner)element), "javax.inject.Inject", 0));
  }

}
