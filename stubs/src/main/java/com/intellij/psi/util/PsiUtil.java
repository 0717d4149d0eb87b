// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiType;

import java.util.HashSet;
import java.util.Set;

public final class PsiUtil {
  private PsiUtil() {
  }

  /** A class declared in a method body, or an anonymous class: those have no qualified name. */
  public static boolean isLocalOrAnonymousClass(PsiClass psiClass) {
    return !(psiClass instanceof com.intellij.psi.PsiTypeParameter) && psiClass.getQualifiedName() == null;
  }

  /**
   * The type argument at {@code index} with which {@code type} (or one of its supertypes) parameterises the class
   * {@code superClassName}; null when the type does not reach that class or leaves it raw.
   */
  public static PsiType substituteTypeParameter(PsiType type, String superClassName, int index, boolean eraseTypeParameter) {
    // eraseTypeParameter is ignored here; IntelliJ erases a type-parameter result when it is true.
    return substitute(type, superClassName, index, new HashSet<>());
  }

  private static PsiType substitute(PsiType type, String superClassName, int index, Set<String> visited) {
    if (!(type instanceof PsiClassType classType) || !visited.add(type.getCanonicalText())) return null;
    PsiClass psiClass = classType.resolve();
    if (psiClass != null && superClassName.equals(psiClass.getQualifiedName())) {
      PsiType[] parameters = classType.getParameters();
      return index < parameters.length ? parameters[index] : null;
    }
    for (PsiType superType : type.getSuperTypes()) {
      PsiType result = substitute(superType, superClassName, index, visited);
      if (result != null) return result;
    }
    return null;
  }
}
