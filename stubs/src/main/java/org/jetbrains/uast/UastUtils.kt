// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
@file:JvmName("UastUtils")

package org.jetbrains.uast

/** The nearest enclosing element (the element itself excluded) of the class. */
fun <T : UElement> getParentOfType(element: UElement?, parentClass: Class<out T>): T? {
  var parent = element?.uastParent
  while (parent != null) {
    if (parentClass.isInstance(parent)) return parentClass.cast(parent)
    parent = parent.uastParent
  }
  return null
}

fun getContainingUClass(element: UElement?): UClass? = getParentOfType(element, UClass::class.java)

fun UElement?.getContainingUMethod(): UMethod? = getParentOfType(this, UMethod::class.java)
