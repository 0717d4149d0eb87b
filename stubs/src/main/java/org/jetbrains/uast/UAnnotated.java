// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package org.jetbrains.uast;

import java.util.List;

public interface UAnnotated extends UElement {
  /** The annotations written on the element, in source order. */
  List<UAnnotation> getUAnnotations();
}
