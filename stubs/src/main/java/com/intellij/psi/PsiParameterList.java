// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public interface PsiParameterList extends PsiElement {
  PsiParameter[] getParameters();

  default int getParametersCount() { return getParameters().length; }

  default boolean isEmpty() { return getParametersCount() == 0; }

  default int getParameterIndex(PsiParameter parameter) { return java.util.Arrays.asList(getParameters()).indexOf(parameter); }
}
