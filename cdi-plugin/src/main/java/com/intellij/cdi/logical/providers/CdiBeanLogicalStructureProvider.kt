/*
 * Turns a Java class into a top-level CDI bean node for the logical structure view when the class
 * is a managed bean that also shows some CDI use. The checks read annotation and injection data,
 * so during dumb mode (indexing) conversion returns null. The nodes it makes are marked internal,
 * which leaves the package suffix off their text.
 */
package com.intellij.cdi.logical.providers

import com.intellij.cdi.constants.CdiAnnoConstants
import com.intellij.cdi.logical.CdiBeanLogicalModel
import com.intellij.cdi.manager.CdiDescriptorsFactory
import com.intellij.cdi.manager.CdiManager
import com.intellij.cdi.utils.CdiCommonUtils
import com.intellij.cdi.utils.CdiInjectionUtils
import com.intellij.cdi.utils.CdiManagedBeanValidationUtils
import com.intellij.codeInsight.AnnotationUtil
import com.intellij.lang.java.logical.PsiClassLogicalElementProvider
import com.intellij.openapi.project.DumbService
import com.intellij.psi.PsiClass

/**
 * Core beans structure
 */
class CdiBeanLogicalStructureProvider : PsiClassLogicalElementProvider<CdiBeanLogicalModel>() {
  override fun convert(p: PsiClass): CdiBeanLogicalModel? {
    if (DumbService.isDumb(p.project)) return null

    // Any one of these is enough: a name annotation, a normal-scope annotation, an
    // implicit-produces annotation, or injection-related members. The descriptor factory is
    // expected to return a descriptor for such a class.
    return if (CdiCommonUtils.isManagedBean(p)
               && (isNamedClass(p) || hasNormalScopeAnnotation(p) || hasImplicitProducesAnnotation(p) || hasInjectionPoints(p))) {
      val cdiBeanDescriptor = CdiDescriptorsFactory.createCdiBeanDescriptor(p)!!
      CdiBeanLogicalModel(p, cdiBeanDescriptor, true)
    } else {
      null
    }
  }

    fun hasInjectionPoints(psiClass: PsiClass): Boolean {
        val hasCdiPoints = CdiInjectionUtils.getInjectMembers(psiClass).any() ||
                           CdiInjectionUtils.getProduces(psiClass).any() ||
                           CdiCommonUtils.getObservesMethods(psiClass).any() ||
                           CdiCommonUtils.getDisposerMethods(psiClass).any()
        return hasCdiPoints || CdiManagedBeanValidationUtils.isAnnotatedAsCustomBean(psiClass)
    }

    private fun isNamedClass(p: PsiClass) = AnnotationUtil.isAnnotated(p, CdiAnnoConstants.NAMED_ANNOTATION.all().asList(), 0)

    private fun hasNormalScopeAnnotation(p: PsiClass) = AnnotationUtil.isAnnotated(p, CdiCommonUtils.NORMAL_SCOPE_ANNOTATIONS, 0)

    /**
     * Each implicit-produces entry is checked under both its javax and its jakarta name.
     */
    private fun hasImplicitProducesAnnotation(p: PsiClass) =
      AnnotationUtil.isAnnotated(p, CdiManager.IMPLICIT_PRODUCES_ANNOTATIONS
          .flatMap { listOf(it.javax(), it.jakarta())}, 0)
}
