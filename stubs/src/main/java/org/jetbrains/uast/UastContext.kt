// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package org.jetbrains.uast

import com.intellij.psi.PsiElement
import org.jetbrains.uast.java.JavaUastElements

/** The UAST view of this element, null where it has none. */
fun PsiElement?.toUElement(): UElement? = if (this == null) null else JavaUastElements.convert(this)

/**
 * The UAST view of this element if it is of [requiredType], otherwise null. Classes, methods, fields, parameters and
 * annotations have a view; equal PSI elements give equal views.
 */
fun <T : UElement> PsiElement?.toUElement(requiredType: Class<T>): T? {
  val uElement = toUElement()
  return if (requiredType.isInstance(uElement)) requiredType.cast(uElement) else null
}
