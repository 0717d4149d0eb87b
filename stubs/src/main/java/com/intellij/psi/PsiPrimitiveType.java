// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public abstract class PsiPrimitiveType extends PsiType {
  public abstract String getBoxedTypeName();
}
