// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public abstract class PsiWildcardType extends PsiType {
  public abstract PsiType getBound();

  public abstract boolean isExtends();
}
