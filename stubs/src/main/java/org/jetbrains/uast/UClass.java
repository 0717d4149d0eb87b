// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package org.jetbrains.uast;

import com.intellij.psi.PsiClass;

public interface UClass extends UDeclaration {
  boolean isAnnotationType();

  /** The methods declared in the class (constructors included); those of an annotation type are {@link UAnnotationMethod}s. */
  UMethod[] getMethods();

  UField[] getFields();

  @Override
  PsiClass getJavaPsi();
}
