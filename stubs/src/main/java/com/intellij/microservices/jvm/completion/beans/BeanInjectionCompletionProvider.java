// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.microservices.jvm.completion.beans;

import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiType;
import com.intellij.psi.SmartPsiElementPointer;

import javax.swing.Icon;
import java.util.List;
import java.util.Map;

/** Completion of the beans a class can have injected, in a class of a module where the framework is. */
public abstract class BeanInjectionCompletionProvider<T> {
  public abstract boolean isAvailable(Module module);

  public abstract boolean canInjectIntoClass(PsiClass psiClass);

  public abstract Icon getLookupElementIcon(T beanToInject);

  public abstract String getBeanTypeName(T beanToInject);

  public abstract void addCompletionsForBeans(PsiClass injectionTargetClass, CompletionResultSet result);

  /** The completion in the class: the framework's beans, where the framework is and the class can take them. */
  public void addCompletions(PsiClass injectionTargetClass, CompletionResultSet result) {
    Module module = ModuleUtilCore.findModuleForPsiElement(injectionTargetClass);
    if (module == null || !isAvailable(module) || !canInjectIntoClass(injectionTargetClass)) return;
    addCompletionsForBeans(injectionTargetClass, result);
  }

  protected LookupElement createLookupElement(String name, PsiClass psiClass, T bean, InsertHandler<LookupElement> insertHandler) {
    return LookupElementBuilder.create(name).withTypeText(getBeanTypeName(bean)).withIcon(getLookupElementIcon(bean))
      .withInsertHandler(insertHandler);
  }

  /** Whether the class has a field of that name, or of one of the bean's types. */
  protected boolean alreadyAutowired(String name, List<? extends PsiType> beanTypes, Map<String, ? extends PsiType> fields) {
    if (fields.containsKey(name)) return true;
    for (PsiType fieldType : fields.values()) {
      for (PsiType beanType : beanTypes) {
        if (beanType != null && fieldType != null && beanType.getCanonicalText().equals(fieldType.getCanonicalText())) return true;
      }
    }
    return false;
  }

  /** The name the injected member gets. */
  protected String getInjectedName(String beanName, SmartPsiElementPointer<? extends PsiClass> beanClassPointer) {
    return beanName;
  }
}
