/*
 * Supplies the "@Inject" child group of a bean node: the beans that its injection points resolve
 * to. Each is wrapped as a non-internal node, so its text shows a package or declaring class.
 * Class beans gather points from every inject member, method producer beans use the producer
 * method's own injection points, and any other descriptor yields no children. isApplicable decides
 * whether the group appears, and for descriptors of any other kind it answers true.
 */
package com.intellij.cdi.logical.providers

import com.intellij.cdi.beans.CdiBeanPsiClassDescriptor
import com.intellij.cdi.beans.InjectionPointDescriptor
import com.intellij.cdi.beans.MethodProducerBeanDescriptor
import com.intellij.cdi.logical.CdiBeanLogicalModel
import com.intellij.cdi.utils.CdiInjectionUtils
import com.intellij.ide.presentation.Presentation
import com.intellij.ide.structureView.logical.ContainerElementsProvider

/**
 * Adds injected beans as logical children
 */
@Presentation(provider = CdiBeansInjectsProviderPresentation::class)
class CdiBeansInjectsProvider : ContainerElementsProvider<CdiBeanLogicalModel, CdiBeanLogicalModel> {

  val containerName = "@Inject"
    override fun getElements(parent: CdiBeanLogicalModel): List<CdiBeanLogicalModel> {
        val beanDescriptor = parent.cdiBean

        val result = mutableListOf<CdiBeanLogicalModel>()
        when (beanDescriptor) {
            is CdiBeanPsiClassDescriptor -> {
                CdiInjectionUtils.getInjectMembers(beanDescriptor.identifyingElement).forEach {
                    result.addAll(mapInjectionsPoints(it.injectionPoints))
                }
            }

            is MethodProducerBeanDescriptor -> {
                val injectionPoints = CdiInjectionUtils.getInjectionPoints(beanDescriptor.identifyingElement)
                result.addAll(mapInjectionsPoints(injectionPoints))
            }
        }

        return result
    }

    private fun mapInjectionsPoints(injectionPoints: MutableList<InjectionPointDescriptor>): MutableList<CdiBeanLogicalModel> {
        // A point that resolves to several beans adds each of them, and the list is not
        // deduplicated, so a bean injected at two points appears twice.
        val beans = injectionPoints.flatMap { CdiInjectionUtils.getInjectedBeans(it) }
        return beans.map { CdiBeanLogicalModel(it.identifyingElement, it) }.toMutableList()
    }

 override fun isApplicable(parent: CdiBeanLogicalModel): Boolean {
   val cdiBeanDescriptor = parent.cdiBean
   return when (cdiBeanDescriptor) {
           is CdiBeanPsiClassDescriptor -> cdiBeanDescriptor.injectedFields.isNotEmpty() || cdiBeanDescriptor.injectedMethods.isNotEmpty()

           is MethodProducerBeanDescriptor -> CdiInjectionUtils.getInjectionPoints(cdiBeanDescriptor.identifyingElement).isNotEmpty()
           else -> true
        }
    }
}
