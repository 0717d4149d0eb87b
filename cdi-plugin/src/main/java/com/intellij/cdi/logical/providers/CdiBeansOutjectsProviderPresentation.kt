/*
 * Gives the injection-point container of CdiBeansOutjectsProvider its label from the CDI message
 * bundle and the CDI icon, and an empty type name even when the provider is null.
 */
package com.intellij.cdi.logical.providers

import com.intellij.cdi.resources.CdiBundle
import com.intellij.ide.structureView.logical.model.LogicalContainerPresentationProvider
import icons.JavaUltimateIcons
import javax.swing.Icon

class CdiBeansOutjectsProviderPresentation : LogicalContainerPresentationProvider<CdiBeansOutjectsProvider>() {

  override fun getName(t: CdiBeansOutjectsProvider): String {
    return CdiBundle.message("logical.structure.injected.in")
  }

  override fun getIcon(t: CdiBeansOutjectsProvider): Icon {
    return JavaUltimateIcons.Cdi.Cdi
  }

  override fun getTypeName(t: CdiBeansOutjectsProvider?): String = ""

}
