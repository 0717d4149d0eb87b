// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

import com.intellij.lang.jvm.JvmModifier;

import java.util.Locale;

public interface PsiModifierListOwner extends PsiElement {
  PsiModifierList getModifierList();

  default boolean hasModifierProperty(String name) {
    PsiModifierList list = getModifierList();
    return list != null && list.hasModifierProperty(name);
  }

  default boolean hasModifier(JvmModifier modifier) {
    return hasModifierProperty(modifier == JvmModifier.PACKAGE_LOCAL ? PsiModifier.PACKAGE_LOCAL : modifier.name().toLowerCase(Locale.ROOT));
  }

  default PsiAnnotation[] getAnnotations() {
    PsiModifierList list = getModifierList();
    return list == null ? PsiAnnotation.EMPTY_ARRAY : list.getAnnotations();
  }

  default boolean hasAnnotation(String fqn) { return getAnnotation(fqn) != null; }

  default PsiAnnotation getAnnotation(String fqn) {
    PsiModifierList list = getModifierList();
    return list == null ? null : list.findAnnotation(fqn);
  }
}
