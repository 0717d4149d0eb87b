/*
 * Supplies code-completion entries for injecting CDI beans into a class being edited, building on
 * the shared BeanInjectionCompletionProvider base. For the target class's module, every bean from
 * CdiInjectionUtils is reduced to a BeanDefinition record. These are filtered by prefix, existing
 * fields, declaring file and resolve scope, then turned into lookup elements. Each element carries
 * a CdiBeanInjectionInsertHandler whose injected name is computed only at insertion, from a smart
 * pointer to the bean class.
 */
package com.intellij.cdi.completion.beans

import com.intellij.cdi.beans.CdiBeanDescriptor
import com.intellij.cdi.beans.CdiBeanPsiClassDescriptor
import com.intellij.cdi.beans.ProducerBeanDescriptor
import com.intellij.cdi.gutter.CdiInjectionsClassAnnotator
import com.intellij.cdi.utils.CdiCommonUtils
import com.intellij.cdi.utils.CdiInjectionUtils
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.PrefixMatcher
import com.intellij.microservices.jvm.completion.beans.BeanInjectionCompletionProvider
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.progress.ProgressManager
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiField
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiMember
import com.intellij.psi.PsiMethod
import com.intellij.psi.PsiType
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import com.intellij.psi.impl.source.PsiClassReferenceType
import com.intellij.psi.search.GlobalSearchScope
import icons.JavaUltimateIcons
import javax.swing.Icon

/**
 * Provides completion for CDI injections in the classes.
 * If the class contains no CDI annotations, completion is not provided.
 *
 * Matching is done by the prefix matcher against the decapitalized class name of the bean.
 */
internal class CdiBeanCompletionProvider : BeanInjectionCompletionProvider<BeanDefinition>() {
  override fun isAvailable(module: Module): Boolean = CdiCommonUtils.isCdiInstalled(module)

  override fun canInjectIntoClass(psiClass: PsiClass): Boolean = CdiInjectionsClassAnnotator.isClassContainsCdiAnnotations(psiClass)

  override fun getLookupElementIcon(beanToInject: BeanDefinition): Icon = JavaUltimateIcons.Cdi.Bean

  /**
   * Yields the class name with a leading space, e.g. " Foo" for class Foo, or an empty string when
   * the class has no name.
   */
  override fun getBeanTypeName(beanToInject: BeanDefinition): String = beanToInject.beanClass.name?.let { " $it" } ?: ""

  override fun addCompletionsForBeans(injectionTargetClass: PsiClass, result: CompletionResultSet) {
    // Without a module there are no beans to look up, so no completions are added.
    val module = ModuleUtilCore.findModuleForPsiElement(injectionTargetClass) ?: return

    val resolveScope = injectionTargetClass.resolveScope
    // Maps each existing field name to its type, so that beans already injected can be skipped;
    // with duplicate names the last field wins.
    val alreadyAutowiredBeans = injectionTargetClass.fields.associate { it.name to it.type }
    val targetClassFile = injectionTargetClass.containingFile

    // getBeanDefinition runs twice per surviving bean, once inside filterBean and again here;
    // descriptors that give null are already rejected by the filter.
    val matchingBeans = CdiInjectionUtils.getAllBeans(module)
      .filter { filterBean(result.prefixMatcher, it, targetClassFile, alreadyAutowiredBeans, resolveScope) }
      .mapNotNull { getBeanDefinition(it) }

    addLookupItems(matchingBeans, injectionTargetClass.createSmartPointer(), result)
  }

  private fun filterBean(matcher: PrefixMatcher,
                         beanDescriptor: CdiBeanDescriptor<*>,
                         targetClassFile: PsiFile,
                         alreadyAutowiredBeans: Map<String, PsiType>,
                         resolveScope: GlobalSearchScope): Boolean {
    // Descriptors that yield no definition, such as an unnamed class or an unresolved producer
    // type, are rejected here.
    val (beanName, _, beanContainingFile) = getBeanDefinition(beanDescriptor) ?: return false
    // A bean passes only if all of these hold: its name matches the typed prefix, alreadyAutowired
    // does not report it, it is declared in a file other than the target class's, and that file
    // lies in the target's resolve scope.
    return matcher.prefixMatches(beanName) &&
           !alreadyAutowired(beanName, listOf(beanDescriptor.type), alreadyAutowiredBeans) &&
           beanContainingFile != targetClassFile &&
           resolveScope.contains(beanContainingFile.virtualFile)
  }

  private fun addLookupItems(candidates: List<BeanDefinition>,
                             injectionTargetClassPointer: SmartPsiElementPointer<out PsiElement>,
                             result: CompletionResultSet) {
    // Stops early if completion was cancelled before any lookup elements are built.
    ProgressManager.checkCanceled()
    val lookupElements = candidates.map {
      val (beanName, beanClass) = it
      // The insert handler holds a smart pointer rather than the class itself, so it can still
      // resolve the class after PSI edits.
      val beanClassPointer = beanClass.createSmartPointer()
      // The name lambda is evaluated only when the item is inserted, passing the bean name and
      // class pointer to getInjectedName.
      val insertHandler = CdiBeanInjectionInsertHandler(injectionTargetClassPointer) {
        getInjectedName(beanName, beanClassPointer)
      }
      createLookupElement(beanName, beanClass, it, insertHandler)
    }
    result.addAllElements(lookupElements)
  }

  private fun getBeanDefinition(cdiBeanDescriptor: CdiBeanDescriptor<*>): BeanDefinition? {
    // Class beans use the bean class itself as the source of the name and file.
    if (cdiBeanDescriptor is CdiBeanPsiClassDescriptor) {
      val psiClass = cdiBeanDescriptor.identifyingElement
      val name = psiClass.name ?: return null
      val beanName = CdiCommonUtils.decapitalizeBeanName(name)
      return BeanDefinition(beanName, psiClass, psiClass.containingFile)
    }
    else if (cdiBeanDescriptor is ProducerBeanDescriptor) {
      val psiMemberType = getPsiMemberType(cdiBeanDescriptor.identifyingElement)
      val psiClass = (psiMemberType as? PsiClassReferenceType)?.resolve() ?: return null
      val name = psiClass.name ?: return null
      val beanName = CdiCommonUtils.decapitalizeBeanName(name)
      return BeanDefinition(beanName, psiClass, psiClass.containingFile)
    }
    // Any other descriptor kind gives no definition, so it is never offered.
    return null
  }

  /**
   * Fields contribute their declared type and methods their return type, which is null for
   * constructors; other members have no type.
   */
  private fun getPsiMemberType(psiMember: PsiMember): PsiType? = when (psiMember) {
    is PsiField -> psiMember.type
    is PsiMethod -> psiMember.returnType
    else -> null
  }
}
