/*
 * Presents the injects group with a localized name, the CDI icon and an empty type name.
 */
package com.intellij.cdi.logical.providers

import com.intellij.cdi.beans.ProducerBeanDescriptor
import com.intellij.cdi.logical.CdiBeanLogicalModel
import com.intellij.cdi.resources.CdiBundle
import com.intellij.ide.structureView.logical.model.LogicalContainerPresentationProvider
import icons.JavaUltimateIcons
import javax.swing.Icon

/**
 * The CdiBeansInjectsProvider presentation
 */
class CdiBeansInjectsProviderPresentation : LogicalContainerPresentationProvider<CdiBeansInjectsProvider>() {

  override fun getName(t: CdiBeansInjectsProvider) = CdiBundle.message("logical.structure.injects")

  override fun getIcon(t: CdiBeansInjectsProvider): Icon = JavaUltimateIcons.Cdi.Cdi

  override fun getTypeName(t: CdiBeansInjectsProvider?) = ""

    /**
     * Children under a producer bean node are always shown flat, and every other case is left to
     * the base class.
     */
    override fun isFlatElements(t: Any?): Boolean =
        if (t is CdiBeanLogicalModel && t.cdiBean is ProducerBeanDescriptor) true else super.isFlatElements(t)
}
