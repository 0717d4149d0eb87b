// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.microservices.jvm.beans

import com.intellij.ide.projectView.PresentationData
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.PsiElement
import java.util.function.Supplier
import javax.swing.Icon

/** A framework's entry of the Beans tool window: its groups of beans (e.g. modules) and their beans. */
interface BeansProvider<G, B> {
  val stereotypes: Collection<BeanStereotype>

  val presentation: FrameworkBeansPresentation

  fun getStatus(project: Project): Status

  fun getBeanGroups(project: Project, filter: BeansFilter): Iterable<G>

  fun getModificationTracker(project: Project): ModificationTracker

  fun getBeanPresentation(group: G, bean: B): BeanPresentation

  fun getDocumentationElement(group: G, bean: B): PsiElement?

  fun isValidBean(group: G, bean: B): Boolean

  fun getBeans(group: G, stereotypes: List<BeanStereotype>): Iterable<B>

  enum class Status { AVAILABLE, UNAVAILABLE }
}

/** What the Beans tool window shows: the beans of one module. */
class BeansFilter(val module: Module)

class FrameworkBeansPresentation(val name: String, val icon: Icon, val description: String)

/** A kind of bean, with its id, icon and display name. */
abstract class BeanStereotype(val id: String, val icon: Icon?, val name: Supplier<String>)

class BeanPresentation(val presentation: PresentationData, val typeText: String, val stereotype: BeanStereotype)
