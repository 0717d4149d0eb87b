// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.microservices.jvm.completion.beans

import com.intellij.codeInsight.completion.InsertHandler
import com.intellij.codeInsight.completion.InsertionContext
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.headless.TextEdits
import com.intellij.microservices.jvm.inject.InjectionGeneratorContext
import com.intellij.microservices.jvm.inject.InjectionGeneratorHelper
import com.intellij.openapi.module.Module
import com.intellij.openapi.module.ModuleUtilCore
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

/**
 * Choosing a bean: the typed prefix becomes the injected name, then, as one command in the framework's scope, the
 * framework's generator helper adds the injection to the class.
 */
abstract class BeanInjectionInsertHandler(private val injectionTargetClassPointer: SmartPsiElementPointer<out PsiElement>,
                                          val nameProvider: () -> String) : InsertHandler<LookupElement> {
  abstract fun getCommandContextScope(project: Project): CoroutineScope

  abstract fun getInjectionGeneratorHelper(elementAtCaret: PsiElement,
                                           item: LookupElement,
                                           generatorContext: InjectionGeneratorContext,
                                           module: Module): InjectionGeneratorHelper<*>

  override fun handleInsert(context: InsertionContext, item: LookupElement) {
    TextEdits.replace(context.file, context.startOffset, context.tailOffset, nameProvider())
    val targetClass = injectionTargetClassPointer.element as? PsiClass ?: return
    val module = ModuleUtilCore.findModuleForPsiElement(targetClass) ?: return
    val helper = getInjectionGeneratorHelper(targetClass, item, InjectionGeneratorContext(context.project), module)
    runBlocking {
      withContext(getCommandContextScope(context.project).coroutineContext) {
        helper.generate(targetClass)
      }
    }
  }
}
