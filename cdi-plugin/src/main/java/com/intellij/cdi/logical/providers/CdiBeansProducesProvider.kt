/*
 * Lists the producers of a class-based CDI bean as child bean nodes in the logical structure view.
 * isApplicable accepts only a CdiBeanPsiClassDescriptor with at least one producer field or
 * producer method.
 */
package com.intellij.cdi.logical.providers

import com.intellij.cdi.beans.CdiBeanPsiClassDescriptor
import com.intellij.cdi.logical.CdiBeanLogicalModel
import com.intellij.ide.presentation.Presentation
import com.intellij.ide.structureView.logical.ContainerElementsProvider

@Presentation(provider = CdiBeansProducesProviderPresentation::class)
class CdiBeansProducesProvider : ContainerElementsProvider<CdiBeanLogicalModel, CdiBeanLogicalModel> {

  val containerName: String = "@Produces"

  override fun getElements(parent: CdiBeanLogicalModel): List<CdiBeanLogicalModel> {
    val beanDescriptor = parent.cdiBean
    // The cast throws for any other descriptor kind, so this call relies on isApplicable having
    // returned true first.
    return (beanDescriptor as CdiBeanPsiClassDescriptor).producerDescriptors.map{
      // Each producer becomes a bean node marked internal.
      CdiBeanLogicalModel(it.identifyingElement, it, internal = true)
    }
  }

  override fun isApplicable(parent: CdiBeanLogicalModel): Boolean {
    val beanDescriptor = parent.cdiBean
    if (beanDescriptor is CdiBeanPsiClassDescriptor) {
        return beanDescriptor.producerFields.isNotEmpty() || beanDescriptor.producerMethods.isNotEmpty()
      }
      return false
  }

}
