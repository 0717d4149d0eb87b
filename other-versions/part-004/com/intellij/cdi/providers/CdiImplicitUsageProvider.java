/*
 * Marks CDI-managed elements as used so unused-symbol checks skip them. An element counts only
 * when it is a modifier-list owner in a module with CDI installed. It counts when it is annotated
 * with Inject, when a method has a parameter with Observes or Disposes, or when it carries one of
 * the module's binding type annotations. Read and write checks give the same answer.
 */
package com.intellij.cdi.providers;

import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInsight.daemon.ImplicitUsageProvider;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiParameter;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;

public class CdiImplicitUsageProvider
  implements ImplicitUsageProvider
{
  /**
   * Annotations looked for on method parameters; one is enough to count the whole method as used.
   */
  private static Collection<String> PARAM_ANNOS = ContainerUtil.newArrayList(new String[] {
        "javax.enterprise.event.Observes", 
          "javax.enterprise.inject.Disposes" });
  
  public boolean isImplicitUsage(PsiElement element)
  {
    if ((element instanceof PsiModifierListOwner)) {
      Module module = ModuleUtilCore.findModuleForPsiElement(element);
      if ((module != null) && (CdiCommonUtils.isCdiInstalled(module))) {
        // The false flag checks only this element's own annotations, not those of super members.
        if (AnnotationUtil.isAnnotated((PsiModifierListOwner)element, "javax.inject.Inject", false)) {
          return true;
        }
        if ((element instanceof PsiMethod)) {
          for (PsiParameter parameter : ((PsiMethod)element).getParameterList().getParameters()) {
            if (AnnotationUtil.isAnnotated(parameter, PARAM_ANNOS)) {
              return true;
            }
          }
        }
        // Last check, reached when neither Inject nor a marked parameter matched; its result is
        // returned directly.
        return AnnotationUtil.isAnnotated((PsiModifierListOwner)element, CdiCommonUtils.getBindingTypesQualifiedNames(module));
      }
    }
    return false;
  }
  
  public boolean isImplicitRead(PsiElement element)
  {
    // An element treated as used also counts as implicitly read, and likewise as written below.
    return isImplicitUsage(element);
  }
  
  public boolean isImplicitWrite(PsiElement element)
  {
    return isImplicitUsage(element);
  }
}
