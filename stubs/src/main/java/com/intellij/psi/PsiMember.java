// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

import com.intellij.pom.Navigatable;

public interface PsiMember extends PsiModifierListOwner, PsiNamedElement, Navigatable {
  PsiMember[] EMPTY_ARRAY = new PsiMember[0];

  PsiClass getContainingClass();
}
