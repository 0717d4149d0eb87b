// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package org.jetbrains.uast;

import com.intellij.psi.PsiAnnotation;

public interface UAnnotation extends UElement {
  String getQualifiedName();

  @Override
  PsiAnnotation getJavaPsi();
}
