// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package org.jetbrains.uast;

import com.intellij.psi.PsiType;

public interface UVariable extends UDeclaration {
  PsiType getType();

  String getName();
}
