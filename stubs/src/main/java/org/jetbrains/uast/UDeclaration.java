// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package org.jetbrains.uast;

import com.intellij.psi.PsiModifierListOwner;

import java.util.List;

public interface UDeclaration extends UElement {
  /** The annotations written on the declaration, in source order. */
  List<UAnnotation> getUAnnotations();

  /** The declaration's name identifier. */
  UIdentifier getUastAnchor();

  @Override
  PsiModifierListOwner getJavaPsi();
}
