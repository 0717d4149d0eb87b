// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package org.jetbrains.uast;

import com.intellij.psi.PsiMethod;

import java.util.List;

public interface UMethod extends UDeclaration {
  String getName();

  List<UParameter> getUastParameters();

  @Override
  PsiMethod getJavaPsi();
}
