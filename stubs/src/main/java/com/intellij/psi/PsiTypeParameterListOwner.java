// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public interface PsiTypeParameterListOwner extends PsiMember {
  PsiTypeParameter[] getTypeParameters();

  default boolean hasTypeParameters() { return getTypeParameters().length > 0; }
}
