// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.impl.source;

import com.intellij.psi.PsiClassType;

/** The type of a class named in code (a field's type, a method's return type). */
public abstract class PsiClassReferenceType extends PsiClassType {
}
