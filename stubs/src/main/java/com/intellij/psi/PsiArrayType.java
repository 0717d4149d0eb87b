// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public abstract class PsiArrayType extends PsiType {
  public abstract PsiType getComponentType();
}
