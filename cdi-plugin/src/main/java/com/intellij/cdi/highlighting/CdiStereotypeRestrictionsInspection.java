/*
 * Checks the scope declarations that come with stereotypes. Stereotype annotation types are
 * checked for more than one scope annotation of their own. Managed beans that carry a stereotype
 * but have no scope on themselves or any superclass are checked for conflicting default scopes,
 * gathered through nested stereotypes. Scope names come from the module's scope and normal-scope
 * types, and both messages list the conflicting scopes sorted by qualified name.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.StringJoiner;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

/**
 * Checks the scopes that stereotypes bring:
 * <ul>
 * <li>a stereotype may declare at most one scope</li>
 * <li>a bean class that declares no scope must not carry stereotypes (directly or through other stereotypes)
 * with different default scopes</li>
 * </ul>
 */
public final class CdiStereotypeRestrictionsInspection extends CdiBaseInspection {

  @Override
  protected void checkClass(@NotNull PsiClass aClass, @NotNull ProblemsHolder holder, @NotNull Module module) {
    // Annotation types are checked only when they are stereotypes, and other classes only when
    // they are managed beans.
    if (aClass.isAnnotationType()) {
      if (CdiAnnoConstants.STEREOTYPE_ANNOTATION.isAnnotated(aClass, 0)) {
        checkStereotypeScopes(aClass, holder, module);
      }
    } else if (CdiCommonUtils.isManagedBean(aClass)) {
      checkDefaultScopes(aClass, holder, module);
    }
  }

  private static void checkStereotypeScopes(@NotNull PsiClass stereotype, @NotNull ProblemsHolder holder, @NotNull Module module) {
    // The TreeSet sorts the names so the message lists them in a stable order, and it drops
    // duplicates.
    final Set<String> scopes = new TreeSet<>();
    // Only annotations placed directly on the stereotype are counted, not those of stereotypes
    // nested in it.
    collectScopes(stereotype, getScopeNames(module), scopes);
    if (scopes.size() > 1) {
      registerProblem(holder, getIdentifyingElement(stereotype), CdiInspectionBundle.message("CdiStereotypeRestrictionsInspection.too.many.scopes", toText(scopes)));
    }
  }

  private static void checkDefaultScopes(@NotNull PsiClass aClass, @NotNull ProblemsHolder holder, @NotNull Module module) {
    final Collection<String> stereotypeNames = CdiCommonUtils.getStereotypeAnnotationNames(module);
    // Only a stereotype annotated directly on the class starts the check; a class with none is
    // left alone.
    if (!hasAnnotation(aClass, stereotypeNames)) return;

    final Collection<String> scopeNames = getScopeNames(module);
    // scope annotations are @Inherited: a scope of a superclass is declared for the class too
    final Set<PsiClass> visited = new HashSet<>();
    // Walks the class and its superclasses; visited stops the loop if a broken hierarchy is
    // cyclic, and a scope found anywhere ends the check.
    for (PsiClass psiClass = aClass; psiClass != null && visited.add(psiClass); psiClass = psiClass.getSuperClass()) {
      if (hasAnnotation(psiClass, scopeNames)) return;
    }

    final Set<String> defaultScopes = new TreeSet<>();
    // A fresh visited set lets each stereotype be read once per class, even when stereotypes
    // annotate one another.
    collectStereotypeScopes(aClass, stereotypeNames, scopeNames, defaultScopes, new HashSet<>());
    // Example: a bean with @A and @B, where @A carries @RequestScoped and @B carries
    // @SessionScoped, gives two default scopes and is reported. If both carried @RequestScoped,
    // the set would hold one name and nothing would be reported.
    if (defaultScopes.size() > 1) {
      registerProblem(holder, getIdentifyingElement(aClass), CdiInspectionBundle.message("CdiStereotypeRestrictionsInspection.conflicting.default.scopes", toText(defaultScopes)));
    }
  }

  /**
   * The default scopes of the stereotypes on the class, and of the stereotypes on these stereotypes.
   */
  private static void collectStereotypeScopes(@NotNull PsiClass psiClass,
                                              @NotNull Collection<String> stereotypeNames,
                                              @NotNull Collection<String> scopeNames,
                                              @NotNull Set<String> scopes,
                                              @NotNull Set<PsiClass> visitedStereotypes) {
    for (PsiAnnotation annotation : psiClass.getAnnotations()) {
      // Annotations that are not stereotypes of the module are skipped.
      if (!stereotypeNames.contains(annotation.getQualifiedName())) continue;
      final PsiClass stereotype = annotation.resolveAnnotationType();
      // A stereotype whose type does not resolve is skipped, and add returns false for one already
      // read, which ends the recursion on cycles.
      if (stereotype != null && visitedStereotypes.add(stereotype)) {
        collectScopes(stereotype, scopeNames, scopes);
        // Recursing from the stereotype picks up the scopes of stereotypes placed on it.
        collectStereotypeScopes(stereotype, stereotypeNames, scopeNames, scopes, visitedStereotypes);
      }
    }
  }

  private static void collectScopes(@NotNull PsiClass psiClass, @NotNull Collection<String> scopeNames, @NotNull Set<String> scopes) {
    for (PsiAnnotation annotation : psiClass.getAnnotations()) {
      final String name = annotation.getQualifiedName();
      // Names outside scopeNames, including a null name from an unresolved annotation, are
      // ignored.
      if (scopeNames.contains(name)) {
        scopes.add(name);
      }
    }
  }

  @NotNull
  private static String toText(@NotNull Set<String> annotationNames) {
    final StringJoiner text = new StringJoiner(", ");
    for (String name : annotationNames) {
      // Each name becomes @ plus its short name, e.g. javax.enterprise.context.RequestScoped gives
      // @RequestScoped; entries are joined by a comma and a space.
      text.add("@" + StringUtil.getShortName(name));
    }
    return text.toString();
  }

  private static boolean hasAnnotation(@NotNull PsiClass psiClass, @NotNull Collection<String> annotationNames) {
    for (PsiAnnotation annotation : psiClass.getAnnotations()) {
      // Matches on qualified name only and returns true on the first match.
      if (annotationNames.contains(annotation.getQualifiedName())) {
        return true;
      }
    }
    return false;
  }

  /**
   * The scope types ({@code @Scope} and {@code @NormalScope} annotation types) of the module.
   */
  @NotNull
  private static Collection<String> getScopeNames(@NotNull Module module) {
    // Both lists are merged into one set, so a type that appears in both is held once.
    final Set<String> names = new HashSet<>(CdiCommonUtils.getQualifiedNames(CdiCommonUtils.getScopeTypesClasses(module)));
    names.addAll(CdiCommonUtils.getQualifiedNames(CdiCommonUtils.getNormalScopeTypesClasses(module)));
    return names;
  }
}
