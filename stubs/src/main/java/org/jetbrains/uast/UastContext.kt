// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
@file:JvmName("UastContextKt")

package org.jetbrains.uast

import com.intellij.psi.PsiElement
import org.jetbrains.uast.java.JavaUastElements

/** The UAST view of the element, null where it has none. */
fun PsiElement?.toUElement(): UElement? = if (this == null) null else JavaUastElements.convert(this)

/**
 * The UAST view of the element if it is of the required type, otherwise null. Classes, methods, fields, parameters,
 * annotations, calls and identifiers have a view; equal PSI elements give equal views.
 */
fun <T : UElement> PsiElement?.toUElement(requiredType: Class<out T>): T? {
  val uElement = toUElement()
  return if (requiredType.isInstance(uElement)) requiredType.cast(uElement) else null
}
