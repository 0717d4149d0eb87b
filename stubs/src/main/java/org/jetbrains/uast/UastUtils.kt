// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
@file:JvmName("UastUtils")

package org.jetbrains.uast

/** The nearest enclosing element of the class, from the parent on when strict. */
@JvmOverloads
fun <T : UElement> UElement?.getParentOfType(parentClass: Class<out T>, strict: Boolean = true): T? {
  var element: UElement? = if (strict) this?.uastParent else this
  while (element != null) {
    if (parentClass.isInstance(element)) return parentClass.cast(element)
    element = element.uastParent
  }
  return null
}

fun UElement?.getContainingUClass(): UClass? = getParentOfType(UClass::class.java)

fun UElement?.getContainingUMethod(): UMethod? = getParentOfType(UMethod::class.java)
