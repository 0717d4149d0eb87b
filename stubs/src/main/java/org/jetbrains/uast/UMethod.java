// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package org.jetbrains.uast;

import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;

import java.util.List;

public interface UMethod extends UDeclaration {
  String getName();

  boolean isConstructor();

  PsiType getReturnType();

  List<UParameter> getUastParameters();

  @Override
  PsiMethod getJavaPsi();
}
