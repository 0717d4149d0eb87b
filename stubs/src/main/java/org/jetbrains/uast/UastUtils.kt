// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
@file:JvmName("UastUtils")

package org.jetbrains.uast

import com.intellij.psi.PsiElement
import org.jetbrains.uast.java.JavaUastElements

/** The UAST view of this element: a declaration's own view, or a plain view of any other element (an identifier, a token). */
fun PsiElement?.toUElement(): UElement? {
  if (this == null) return null
  return JavaUastElements.convert(this) ?: PlainUElement(this)
}

/** The nearest enclosing element of the class, from the parent on when strict. */
fun <T : UElement> UElement.getParentOfType(parentClass: Class<T>, strict: Boolean = true): T? {
  var psi: PsiElement? = if (strict) sourcePsi?.parent else sourcePsi
  while (psi != null) {
    val uElement = JavaUastElements.convert(psi)
    if (parentClass.isInstance(uElement)) return parentClass.cast(uElement)
    psi = psi.parent
  }
  return null
}

private class PlainUElement(private val psi: PsiElement) : UElement {
  override fun getSourcePsi(): PsiElement = psi

  override fun getJavaPsi(): PsiElement = psi
}
