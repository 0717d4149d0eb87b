// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package org.jetbrains.uast;

/** A method (attribute) of an annotation type. */
public interface UAnnotationMethod extends UMethod {
}
