/*
 * Supplies the label from the CDI message bundle and the bean-factory icon for the producers
 * container of CdiBeansProducesProvider, with an empty type name in every case.
 */
package com.intellij.cdi.logical.providers

import com.intellij.cdi.resources.CdiBundle
import com.intellij.ide.presentation.PresentationProvider
import icons.JavaUltimateIcons
import javax.swing.Icon

class CdiBeansProducesProviderPresentation : PresentationProvider<CdiBeansProducesProvider>() {

  override fun getName(t: CdiBeansProducesProvider): String {
    return CdiBundle.message("category.name.produces")
  }

  override fun getIcon(t: CdiBeansProducesProvider): Icon {
    return JavaUltimateIcons.Cdi.BeanFactory
  }

  override fun getTypeName(t: CdiBeansProducesProvider?): String = ""

}
