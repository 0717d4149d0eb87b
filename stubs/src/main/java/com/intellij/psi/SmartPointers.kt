// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi

import com.intellij.psi.util.PsiTreeUtil

/** A pointer that finds the element again after an edit: a class by its qualified name, a member by its name in it. */
fun <E : PsiElement> E.createSmartPointer(): SmartPsiElementPointer<E> {
  val element = this
  val className = (element as? PsiClass)?.qualifiedName ?: PsiTreeUtil.getParentOfType(element, PsiClass::class.java)?.qualifiedName
  return object : SmartPsiElementPointer<E> {
    @Suppress("UNCHECKED_CAST")
    override fun getElement(): E? {
      if (className == null) return element
      val psiClass = JavaPsiFacade.getInstance(element.project).findClass(className, null) ?: return null
      if (element is PsiClass) return psiClass as E
      if (element is PsiField) return (psiClass.findFieldByName(element.name, false) ?: element) as E
      return element
    }
  }
}
