package com.intellij.cdi.beans

import com.intellij.java.library.JavaLibraryModificationTracker
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.module.Module
import com.intellij.psi.PsiType
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager

/**
 * Allows to add some beans, which are like implicitly introduced for provided module
 * based on some custom logic.
 * All the providers registered to the current point that accept the module are used to produce such implicit beans.
 * A provider is used for a module only if its [accepts] method is overridden to return true for it.
 */
interface CdiImplicitBeansProvider {

  fun accepts(module: Module): Boolean = false

  fun getImplicitBeans(module: Module): Set<ImplicitBeanDescriptor>

  companion object {

    val EP_NAME: ExtensionPointName<CdiImplicitBeansProvider> = ExtensionPointName.create("com.intellij.cdi.implicitBeansProvider")

    // Matches by comparing the type's text to each bean's beanType; returns an empty set when
    // nothing matches.
    @JvmStatic
    fun getImplicitBeans(psiType: PsiType, module: Module): Set<CdiBeanDescriptor<*>> = getAllImplicitBeans(module)
      .filter { psiType.equalsToText(it.beanType) }
      .toSet()

    private fun getAllImplicitBeans(module: Module): Set<ImplicitBeanDescriptor> = CachedValuesManager
      .getManager(module.project)
      .getCachedValue(module) {
        // Beans from every accepting provider are merged into one set, so equal descriptors appear
        // once.
        val customBeans = EP_NAME.extensionList
          .filter { it.accepts(module) }
          .flatMap { it.getImplicitBeans(module) }
          .toSet()
        // Cached per module and dropped only when the Java library tracker changes, so a
        // provider's result is not recomputed after source edits alone.
        CachedValueProvider.Result(customBeans, JavaLibraryModificationTracker.getInstance(module.project))
      }
  }
}
