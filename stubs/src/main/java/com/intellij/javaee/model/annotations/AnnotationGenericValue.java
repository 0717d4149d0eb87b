// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.javaee.model.annotations;

/** A value of an annotation attribute, as an object of {@code T}. */
public interface AnnotationGenericValue<T> {
  T getValue();
}
