// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package org.jetbrains.uast;

import com.intellij.psi.PsiModifierListOwner;

public interface UDeclaration extends UAnnotated {
  /** The declaration's name identifier. */
  UIdentifier getUastAnchor();

  @Override
  PsiModifierListOwner getJavaPsi();
}
