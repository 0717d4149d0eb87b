// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.AnnotatedElementsSearch;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class MetaAnnotationUtil {
  /** The annotation type and every annotation type annotated with it, directly or through another one. */
  public static Collection<PsiClass> getAnnotationTypesWithChildren(Module module, String annotationName, boolean includeTests) {
    // Searches afresh on each call, while the platform caches this result per module.
    GlobalSearchScope scope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module, includeTests);
    PsiClass annotationClass = JavaPsiFacade.getInstance(module.getProject()).findClass(annotationName, scope);
    if (annotationClass == null || !annotationClass.isAnnotationType()) return List.of();
    Set<PsiClass> result = new LinkedHashSet<>(List.of(annotationClass));
    result.addAll(children(annotationClass, scope));
    return new ArrayList<>(result);
  }

  /** The annotation types annotated with the annotation. */
  public static Collection<PsiClass> getAnnotatedTypes(Module module, String annotationName) {
    GlobalSearchScope scope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module, true);
    PsiClass annotationClass = JavaPsiFacade.getInstance(module.getProject()).findClass(annotationName, scope);
    if (annotationClass == null) return List.of();
    return AnnotatedElementsSearch.searchPsiClasses(annotationClass, scope).findAll().stream().filter(PsiClass::isAnnotationType).toList();
  }

  /** Annotated with one of the annotations, or with an annotation type that is, directly or through another one. */
  public static boolean isMetaAnnotated(PsiModifierListOwner owner, Collection<String> annotations) {
    return isMetaAnnotated(owner, annotations, new HashSet<>());
  }

  private static boolean isMetaAnnotated(PsiModifierListOwner owner, Collection<String> annotations, Set<PsiClass> visited) {
    PsiModifierList modifierList = owner.getModifierList();
    if (modifierList == null) return false;
    for (PsiAnnotation annotation : modifierList.getAnnotations()) {
      if (annotations.contains(annotation.getQualifiedName())) return true;
      PsiClass annotationType = annotation.resolveAnnotationType();
      if (annotationType != null && visited.add(annotationType) && isMetaAnnotated(annotationType, annotations, visited)) return true;
    }
    return false;
  }

  private static Set<PsiClass> children(PsiClass annotationClass, GlobalSearchScope scope) {
    Set<PsiClass> result = new LinkedHashSet<>();
    Deque<PsiClass> queue = new ArrayDeque<>(List.of(annotationClass));
    while (!queue.isEmpty()) {
      for (PsiClass annotated : AnnotatedElementsSearch.searchPsiClasses(queue.poll(), scope).findAll()) {
        if (annotated.isAnnotationType() && !annotated.equals(annotationClass) && result.add(annotated)) queue.add(annotated);
      }
    }
    return result;
  }
}
