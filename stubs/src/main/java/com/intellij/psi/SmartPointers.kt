// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi

/** A pointer to this element. */
fun <E : PsiElement> E.createSmartPointer(): SmartPsiElementPointer<E> {
  val element = this
  return object : SmartPsiElementPointer<E> {
    override fun getElement(): E = element
  }
}
