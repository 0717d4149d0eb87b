/*
 * Supplies the child list for a CDI bean node in the logical structure view: the injection points
 * in the bean's module that target the bean's type, each wrapped as a logical model. isApplicable
 * checks the same two conditions that getElements needs, a bean type and a module found for the
 * bean's identifying element.
 */
package com.intellij.cdi.logical.providers

import com.intellij.cdi.logical.CdiBeanLogicalModel
import com.intellij.cdi.logical.CdiInjectionPointLogicalModel
import com.intellij.cdi.utils.CdiInjectionUtils
import com.intellij.ide.presentation.Presentation
import com.intellij.ide.structureView.logical.ContainerElementsProvider
import com.intellij.openapi.module.ModuleUtilCore

@Presentation(provider = CdiBeansOutjectsProviderPresentation::class)
class CdiBeansOutjectsProvider : ContainerElementsProvider<CdiBeanLogicalModel, CdiInjectionPointLogicalModel> {

  val containerName: String = "Injection Points"

  override fun getElements(parent: CdiBeanLogicalModel): List<CdiInjectionPointLogicalModel> {
    val beanDescriptor = parent.cdiBean

    val type = beanDescriptor.type ?: return emptyList()

    val module = ModuleUtilCore.findModuleForPsiElement(beanDescriptor.identifyingElement) ?: return emptyList()

    // All injection points of the module are gathered first and passed with the bean type to the
    // two-argument overload, whose result is wrapped.
    return CdiInjectionUtils.getInjectionPoints(type, CdiInjectionUtils.getInjectionPoints(module))
      .map { CdiInjectionPointLogicalModel(it) }
  }

  override fun isApplicable(parent: CdiBeanLogicalModel): Boolean {
    val beanDescriptor = parent.cdiBean

    return beanDescriptor.type != null && ModuleUtilCore.findModuleForPsiElement(beanDescriptor.identifyingElement) != null
  }

}
