/*
 * Inserts a chosen CDI bean injection by reusing the shared BeanInjectionInsertHandler and
 * supplying the CDI-specific pieces. These are the coroutine scope of CdiInjectionGeneratorService
 * for running the command, and a CdiInjectionGeneratorHelper that generates the injection. A fresh
 * helper is built for each insertion around a smart pointer to the element at the caret and the
 * item's lookup string.
 */
package com.intellij.cdi.completion.beans

import com.intellij.cdi.highlighting.CdiInjectionGeneratorHelper
import com.intellij.cdi.highlighting.CdiInjectionGeneratorService
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.microservices.jvm.completion.beans.BeanInjectionInsertHandler
import com.intellij.microservices.jvm.inject.InjectionGeneratorContext
import com.intellij.microservices.jvm.inject.InjectionGeneratorHelper
import com.intellij.openapi.module.Module
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.createSmartPointer
import kotlinx.coroutines.CoroutineScope

class CdiBeanInjectionInsertHandler(injectionTargetClassPointer: SmartPsiElementPointer<out PsiElement>,
                                    nameProvider: () -> String) : BeanInjectionInsertHandler(injectionTargetClassPointer, nameProvider) {
  override fun getCommandContextScope(project: Project): CoroutineScope = CdiInjectionGeneratorService.getInstance(project).scope

  override fun getInjectionGeneratorHelper(elementAtCaret: PsiElement,
                                           item: LookupElement,
                                           generatorContext: InjectionGeneratorContext,
                                           module: Module): InjectionGeneratorHelper<*> =
    object : CdiInjectionGeneratorHelper(elementAtCaret.createSmartPointer(), item.lookupString, generatorContext, module) {
      // Ignores the element passed in and returns what nameProvider computes, so the injected name
      // comes from the completion provider's bean name.
      override fun getElementIdentifier(psiElement: PsiElement): String? =
        nameProvider.invoke()
    }
}
