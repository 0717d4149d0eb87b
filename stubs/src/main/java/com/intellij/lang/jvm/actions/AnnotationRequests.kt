// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.lang.jvm.actions

import com.intellij.psi.PsiAnnotation

fun annotationRequest(fqn: String): AnnotationRequest = AnnotationRequest(fqn, "")

/** The same annotation with the same attributes. */
fun annotationRequest(annotation: PsiAnnotation): AnnotationRequest {
  val text = annotation.text
  val parenthesis = text.indexOf('(')
  // Attributes stay as source text here, such as ("db"); the platform's request holds them as a
  // list of attribute requests.
  return AnnotationRequest(annotation.qualifiedName!!, if (text.startsWith("@") && parenthesis >= 0) text.substring(parenthesis) else "")
}
