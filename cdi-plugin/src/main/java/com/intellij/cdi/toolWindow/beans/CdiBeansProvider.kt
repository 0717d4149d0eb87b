/*
 * Feeds CDI beans into the shared beans tool window. Each bean group is a module taken straight
 * from the filter. getBeans picks the module's beans by its bean discovery mode, and each bean is
 * shown, documented and checked for validity through its identifying PSI element. Views refresh
 * through the project's outer-models modification tracker, and the provider reports itself
 * available only when CDI is available in the project.
 */
package com.intellij.cdi.toolWindow.beans

import com.intellij.cdi.beans.CdiBeanDescriptor
import com.intellij.cdi.model.xml.BeanDiscoveryMode
import com.intellij.cdi.resources.CdiBundle
import com.intellij.cdi.utils.CdiCommonUtils
import com.intellij.cdi.utils.CdiInjectionUtils
import com.intellij.ide.projectView.PresentationData
import com.intellij.java.analysis.OuterModelsModificationTrackerManager
import com.intellij.microservices.jvm.beans.BeanPresentation
import com.intellij.microservices.jvm.beans.BeanStereotype
import com.intellij.microservices.jvm.beans.BeansFilter
import com.intellij.microservices.jvm.beans.BeansProvider
import com.intellij.microservices.jvm.beans.FrameworkBeansPresentation
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import icons.JavaUltimateIcons
import java.util.Collections
import java.util.function.Supplier

private val CDI_PRESENTATION: FrameworkBeansPresentation = FrameworkBeansPresentation(
  name = "CDI",
  icon = JavaUltimateIcons.Cdi.CdiToolWindow,
  description = CdiBundle.message("beans.tool.window.name"),
)

/**
 * This is the single stereotype under which every CDI bean is listed, and getBeanPresentation tags
 * each bean with it.
 */
private val CDI_BEAN_STEREOTYPE = object : BeanStereotype("bean", null, Supplier { "Bean" }) {}

class CdiBeansProvider : BeansProvider<Module, CdiBeanDescriptor<out PsiElement>> {

  override val stereotypes: Collection<BeanStereotype> = listOf(CDI_BEAN_STEREOTYPE)

  override val presentation: FrameworkBeansPresentation = CDI_PRESENTATION

  override fun getStatus(project: Project): BeansProvider.Status {
    return when {
      CdiCommonUtils.isCdiAvailable(project) -> BeansProvider.Status.AVAILABLE
      else -> BeansProvider.Status.UNAVAILABLE
    }
  }

  /**
   * Only the filter's module is returned, so beans from other modules never appear for that
   * filter.
   */
  override fun getBeanGroups(project: Project, filter: BeansFilter): Iterable<Module> {
    return Collections.singleton(filter.module)
  }

  override fun getModificationTracker(project: Project): ModificationTracker {
    return OuterModelsModificationTrackerManager.getTracker(project)
  }

  override fun getBeanPresentation(group: Module, bean: CdiBeanDescriptor<out PsiElement>): BeanPresentation {
    val psiElement = bean.identifyingElement
    // The title is the element's name when it is a named element, otherwise its file's name. The
    // location is always the file name, so an unnamed element shows its file name twice.
    val presentation = PresentationData(
      (psiElement as? PsiNamedElement)?.name ?: psiElement.containingFile.name,
      psiElement.getContainingFile().name,
      JavaUltimateIcons.Cdi.Bean, null
    )
    return BeanPresentation(presentation, "", CDI_BEAN_STEREOTYPE)
  }

  override fun getDocumentationElement(group: Module, bean: CdiBeanDescriptor<out PsiElement>): PsiElement? {
    return bean.identifyingElement
  }

  override fun isValidBean(group: Module, bean: CdiBeanDescriptor<out PsiElement>): Boolean {
    return bean.identifyingElement.isValid()
  }

  override fun getBeans(group: Module, stereotypes: List<BeanStereotype>): Iterable<CdiBeanDescriptor<out PsiElement>> {
    // Mode ALL lists every bean of the module, ANNOTATED lists only the annotated beans, and NONE
    // yields an empty list.
    return when(CdiInjectionUtils.getBeanDiscoveryMode(group)) {
      BeanDiscoveryMode.ALL -> CdiInjectionUtils.getAllBeans(group)
      BeanDiscoveryMode.ANNOTATED -> CdiInjectionUtils.getAnnotatedBeans(group)
      BeanDiscoveryMode.NONE -> listOf()
    }

  }
}
