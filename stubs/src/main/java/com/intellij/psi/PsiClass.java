// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public interface PsiClass extends PsiTypeParameterListOwner, PsiNameIdentifierOwner {
  PsiClass[] EMPTY_ARRAY = new PsiClass[0];

  String getQualifiedName();

  boolean isInterface();

  boolean isAnnotationType();

  boolean isEnum();

  default boolean isRecord() { return false; }

  PsiMethod[] getMethods();

  PsiMethod[] getConstructors();

  PsiField[] getFields();

  PsiClass[] getInnerClasses();

  PsiMethod[] getAllMethods();

  PsiField[] getAllFields();

  PsiClass getSuperClass();

  PsiClass[] getInterfaces();

  PsiClass[] getSupers();

  PsiClassType[] getSuperTypes();

  PsiMethod[] findMethodsByName(String name, boolean checkBases);

  PsiField findFieldByName(String name, boolean checkBases);

  boolean isInheritor(PsiClass baseClass, boolean checkDeep);
}
