// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInsight;

import com.intellij.psi.*;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AnnotationUtil {
  /** Also look at the supertypes of a class, the super methods of a method and their parameters. */
  public static final int CHECK_HIERARCHY = 0x01;
  /**
   * Of these flags only CHECK_HIERARCHY changes what this stub looks at; external, inferred and
   * type annotations are never consulted, whereas the platform checks them when these flags are
   * given.
   */
  public static final int CHECK_EXTERNAL = 0x02;
  public static final int CHECK_INFERRED = 0x04;
  public static final int CHECK_TYPE = 0x08;

  public static boolean isAnnotated(PsiModifierListOwner owner, String annotationFqn, int flags) {
    return isAnnotated(owner, List.of(annotationFqn), flags);
  }

  public static boolean isAnnotated(PsiModifierListOwner owner, Collection<String> annotations, int flags) {
    if (owner == null) return false;
    for (PsiModifierListOwner candidate : hierarchy(owner, flags)) {
      if (findAnnotation(candidate, annotations) != null) return true;
    }
    return false;
  }

  public static PsiAnnotation findAnnotation(PsiModifierListOwner owner, String... annotationNames) {
    return findAnnotation(owner, List.of(annotationNames));
  }

  public static PsiAnnotation findAnnotation(PsiModifierListOwner owner, Collection<String> annotationNames) {
    PsiAnnotation[] found = findAnnotations(owner, annotationNames);
    return found.length == 0 ? null : found[0];
  }

  public static PsiAnnotation[] findAnnotations(PsiModifierListOwner owner, Collection<String> annotationNames) {
    if (owner == null) return PsiAnnotation.EMPTY_ARRAY;
    List<PsiAnnotation> result = new ArrayList<>();
    for (PsiAnnotation annotation : owner.getAnnotations()) {
      if (annotationNames.contains(annotation.getQualifiedName())) result.add(annotation);
    }
    return result.toArray(PsiAnnotation.EMPTY_ARRAY);
  }

  public static String getStringAttributeValue(PsiAnnotation annotation, String attributeName) {
    return getStringAttributeValue(annotation.findAttributeValue(attributeName));
  }

  public static String getStringAttributeValue(PsiAnnotationMemberValue value) {
    return value instanceof PsiLiteralExpression literal && literal.getValue() instanceof String s ? s : null;
  }

  private static Collection<PsiModifierListOwner> hierarchy(PsiModifierListOwner owner, int flags) {
    Set<PsiModifierListOwner> result = new LinkedHashSet<>(List.of(owner));
    if ((flags & CHECK_HIERARCHY) == 0) return result;
    if (owner instanceof PsiClass psiClass) {
      collectSupers(psiClass, result, new HashSet<>());
    }
    else if (owner instanceof PsiMethod method) {
      collectSuperMethods(method, result);
    }
    else if (owner instanceof PsiParameter parameter && parameter.getDeclarationScope() instanceof PsiMethod method) {
      int index = method.getParameterList().getParameterIndex(parameter);
      Set<PsiModifierListOwner> methods = new LinkedHashSet<>();
      collectSuperMethods(method, methods);
      for (PsiModifierListOwner superMethod : methods) {
        PsiParameter[] parameters = ((PsiMethod)superMethod).getParameterList().getParameters();
        if (index >= 0 && index < parameters.length) result.add(parameters[index]);
      }
    }
    return result;
  }

  private static void collectSupers(PsiClass psiClass, Set<PsiModifierListOwner> result, Set<PsiClass> visited) {
    if (!visited.add(psiClass)) return;
    for (PsiClass superClass : psiClass.getSupers()) {
      result.add(superClass);
      collectSupers(superClass, result, visited);
    }
  }

  private static void collectSuperMethods(PsiMethod method, Set<PsiModifierListOwner> result) {
    for (PsiMethod superMethod : method.findSuperMethods()) {
      if (result.add(superMethod)) collectSuperMethods(superMethod, result);
    }
  }
}
