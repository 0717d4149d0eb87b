// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.util;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiType;
import com.intellij.util.Processor;

import java.util.HashSet;
import java.util.Set;

public final class InheritanceUtil {
  public static boolean isInheritorOrSelf(PsiClass candidate, PsiClass baseClass, boolean checkDeep) {
    if (candidate == null || baseClass == null) return false;
    return candidate.equals(baseClass) || candidate.isInheritor(baseClass, checkDeep);
  }

  /** The type's class, or one of its supertypes, has the name. */
  public static boolean isInheritor(PsiType type, String baseClassName) {
    return type instanceof PsiClassType classType && isInheritor(classType.resolve(), baseClassName);
  }

  public static boolean isInheritor(PsiClass psiClass, String baseClassName) {
    return psiClass != null && isInheritor(psiClass, baseClassName, new HashSet<>());
  }

  private static boolean isInheritor(PsiClass psiClass, String baseClassName, Set<PsiClass> visited) {
    if (!visited.add(psiClass)) return false;
    if (baseClassName.equals(psiClass.getQualifiedName())) return true;
    for (PsiClass superClass : psiClass.getSupers()) {
      if (isInheritor(superClass, baseClassName, visited)) return true;
    }
    return false;
  }

  /** Hands each supertype of the class (and the class itself if asked) to the processor once, until it answers false. */
  public static boolean processSupers(PsiClass aClass, boolean includeSelf, Processor<? super PsiClass> superProcessor) {
    Set<PsiClass> visited = new HashSet<>();
    java.util.Deque<PsiClass> queue = new java.util.ArrayDeque<>(java.util.List.of(aClass.getSupers()));
    if (includeSelf && !superProcessor.process(aClass)) return false;
    visited.add(aClass);
    while (!queue.isEmpty()) {
      PsiClass next = queue.poll();
      if (!visited.add(next)) continue;
      if (!superProcessor.process(next)) return false;
      queue.addAll(java.util.List.of(next.getSupers()));
    }
    return true;
  }
}
