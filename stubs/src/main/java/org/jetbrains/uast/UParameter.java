// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package org.jetbrains.uast;

import com.intellij.psi.PsiParameter;

public interface UParameter extends UVariable {
  @Override
  PsiParameter getJavaPsi();
}
