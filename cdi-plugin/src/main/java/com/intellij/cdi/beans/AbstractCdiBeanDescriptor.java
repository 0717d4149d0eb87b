/*
 * Supplies the bean properties shared by descriptors whose bean is a class, method or field,
 * deriving every answer from the member that the subclass returns from getAnnotatedItem. The bean
 * type follows the member's kind. The scope is looked for on the member, then through nested
 * stereotypes, then, for classes, up the superclass chain, and falls back to the Dependent
 * annotation class. The deployment type is the first annotation meta-annotated as a deployment
 * type, else Production. Fallback annotation classes are found by fully qualified name in the
 * bean's module with its dependencies and libraries, else in the member's resolve scope.
 */
package com.intellij.cdi.beans;

import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiType;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A bean declared by a class or a class member: the member is both the annotated item and the identifying element.
 */
public abstract class AbstractCdiBeanDescriptor<T extends PsiMember> implements CdiBeanDescriptor<T> {

  protected AbstractCdiBeanDescriptor() {
  }

  @NotNull
  public abstract T getAnnotatedItem();

  @Override
  @NotNull
  public T getIdentifyingElement() {
    // The member itself identifies the bean, so any two descriptors over the same member report
    // the same identifying element.
    return getAnnotatedItem();
  }

  @Nullable
  public Module getModule() {
    // Null when the member belongs to no module; getAnnotationClass then searches the member's
    // resolve scope instead.
    return ModuleUtilCore.findModuleForPsiElement(getAnnotatedItem());
  }

  /**
   * The class of the given name seen from the bean's module (or from the bean's resolve scope outside modules).
   */
  @Nullable
  public PsiClass getAnnotationClass(@NotNull String fqn) {
    T item = getAnnotatedItem();
    Module module = getModule();
    // Inside a module the search includes its dependencies and libraries, so an annotation class
    // that comes only from a library is still found.
    GlobalSearchScope scope = module != null ? GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module) : item.getResolveScope();
    // Falls back to the whole project when neither a module scope nor a resolve scope is
    // available.
    if (scope == null) {
      scope = GlobalSearchScope.allScope(item.getProject());
    }
    return JavaPsiFacade.getInstance(item.getProject()).findClass(fqn, scope);
  }

  @Override
  @Nullable
  public PsiType getType() {
    T item = getAnnotatedItem();
    // A class bean's type is built from the class itself, while methods and fields give their
    // declared return or field type.
    if (item instanceof PsiClass) {
      return JavaPsiFacade.getElementFactory(item.getProject()).createType((PsiClass)item);
    }
    if (item instanceof PsiMethod) {
      // Null for a constructor, which has no return type.
      return ((PsiMethod)item).getReturnType();
    }
    if (item instanceof PsiField) {
      return ((PsiField)item).getType();
    }
    // Any other member kind, such as a class initializer, has no bean type.
    return null;
  }

  @Override
  @Nullable
  public PsiClass getScopeType() {
    T item = getAnnotatedItem();
    // A fresh stereotype set per search lets findScope stop on stereotypes that annotate each
    // other.
    PsiClass scope = findScope(item, new HashSet<>());
    if (scope == null && item instanceof PsiClass) {
      // scope annotations are @Inherited: a class without its own scope takes the one of its superclasses
      Set<PsiClass> visited = new HashSet<>();
      // The visited set ends the walk if the superclass chain loops back on itself, and the loop
      // also stops at the first scope found.
      for (PsiClass superClass = ((PsiClass)item).getSuperClass();
           superClass != null && scope == null && visited.add(superClass);
           superClass = superClass.getSuperClass()) {
        // Each superclass gets its own stereotype set, so a stereotype already searched on a
        // subclass is searched again here.
        scope = findScope(superClass, new HashSet<>());
      }
    }
    // Example: a class with no scope whose superclass is annotated RequestScoped gets
    // RequestScoped; with no scope found anywhere the Dependent class is returned, which is null
    // when that class is not visible.
    return scope != null ? scope : getAnnotationClass(CdiAnnoConstants.DEPENDENT_ANNOTATION.fqn(item));
  }

  @Override
  public boolean isDefault() {
    return CdiCustomizationManager.hasDefaultBeanAnnotation(getAnnotatedItem());
  }

  @Override
  public boolean isMock() {
    return CdiCustomizationManager.hasMockAnnotation(getAnnotatedItem());
  }

  @Override
  @Nullable
  public PsiClass getDeploymentType() {
    for (PsiAnnotation annotation : getAnnotatedItem().getAnnotations()) {
      PsiClass annotationClass = annotation.resolveAnnotationType();
      // Unresolved annotations are skipped, and the first annotation in declaration order whose
      // class is a deployment type wins.
      if (annotationClass != null && CdiAnnoConstants.DEPLOYMENT_TYPE_ANNOTATION.isAnnotated(annotationClass, 0)) {
        return annotationClass;
      }
    }
    return getDefaultDeploymentType();
  }

  /**
   * The deployment type of a bean that declares none: {@code @Production}.
   */
  @Nullable
  public PsiClass getDefaultDeploymentType() {
    // Null when the Production annotation class is not visible from the bean's scope.
    return getAnnotationClass(CdiAnnoConstants.PRODUCTION_ANNOTATION.fqn(getAnnotatedItem()));
  }

  /**
   * The scope annotation class declared on the owner, directly or through its stereotypes (which may nest).
   */
  @Nullable
  private static PsiClass findScope(@NotNull PsiModifierListOwner owner, @NotNull Set<PsiClass> visitedStereotypes) {
    // A full first pass over direct annotations makes a scope declared on the owner win over any
    // stereotype's scope, even one listed earlier.
    PsiAnnotation[] annotations = owner.getAnnotations();
    for (PsiAnnotation annotation : annotations) {
      PsiClass annotationClass = annotation.resolveAnnotationType();
      if (annotationClass != null && isScopeAnnotationClass(annotationClass)) {
        return annotationClass;
      }
    }
    for (PsiAnnotation annotation : annotations) {
      PsiClass annotationClass = annotation.resolveAnnotationType();
      if (annotationClass != null
          && CdiAnnoConstants.STEREOTYPE_ANNOTATION.isAnnotated(annotationClass, 0)
          && visitedStereotypes.add(annotationClass)) {
        // Depth-first: the first stereotype that yields a scope, directly or through its own
        // stereotypes, decides the result.
        PsiClass scope = findScope(annotationClass, visitedStereotypes);
        if (scope != null) {
          return scope;
        }
      }
    }
    return null;
  }

  /**
   * Both normal scopes and pseudo-scopes count as a scope.
   */
  private static boolean isScopeAnnotationClass(@NotNull PsiClass annotationClass) {
    return CdiAnnoConstants.NORMAL_SCOPE_ANNOTATION.isAnnotated(annotationClass, 0)
           || CdiAnnoConstants.SCOPE_ANNOTATION.isAnnotated(annotationClass, 0);
  }
}
