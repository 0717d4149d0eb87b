package com.intellij.cdi.highlighting

import com.intellij.cdi.beans.CdiBeanDescriptor
import com.intellij.cdi.utils.CdiCommonUtils
import com.intellij.psi.PsiClass
import com.intellij.psi.PsiMember
import com.intellij.psi.util.PsiTypesUtil

/** The name a bean is injected by when it has no other: its type's short name, decapitalized. */
fun getBeanName(descriptor: CdiBeanDescriptor<*>): String {
  // Falls back to the type's presentable text when the type resolves to no class, and to an empty
  // name when the type is null.
  val typeName = PsiTypesUtil.getPsiClass(descriptor.type)?.name ?: descriptor.type?.presentableText ?: ""
  return CdiCommonUtils.decapitalizeBeanName(typeName)
}

/** Where the bean is declared, for the chooser: its class, or the class and member of a producer. */
fun getBeanLocation(descriptor: CdiBeanDescriptor<*>, name: String): String? {
  // A member outside any class gives just its own name; any other element gives no location.
  return when (val element = descriptor.identifyingElement) {
    is PsiClass -> element.qualifiedName
    is PsiMember -> element.containingClass?.let { "${it.name}.${element.name}" } ?: element.name
    else -> null
  }
}
