package com.intellij.cdi.utils;

import com.intellij.cdi.beans.CdiCustomizationManager;
import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.constants.CdiClassesConstants;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.javaee.ejb.model.EjbAnnotationConstants;
import com.intellij.javaee.utils.JavaeeClass;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.util.InheritanceUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The rules that make a class a managed bean (CDI specification, "Which Java classes are managed beans?").
 */
public final class CdiManagedBeanValidationUtils {

  private static final List<JavaeeClass> EJB_ANNOTATIONS = List.of(
    EjbAnnotationConstants.STATELESS_ANNO,
    EjbAnnotationConstants.STATEFUL_ANNO,
    EjbAnnotationConstants.SINGLETON_ANNO,
    EjbAnnotationConstants.MESSAGE_DRIVEN_ANNO
  );

  private static final JavaeeClass JPA_ENTITY = JavaeeClass.create("javax.persistence.Entity");

  /**
   * Supertypes that a managed bean class may not have (JSR-299): servlets, filters, web listeners, EJB session beans,
   * JSF components.
   */
  private static final List<JavaeeClass> DISALLOWED_ANCESTORS = List.of(
    JavaeeClass.create("javax.servlet.Servlet"),
    JavaeeClass.create("javax.servlet.Filter"),
    JavaeeClass.create("javax.servlet.ServletContextListener"),
    JavaeeClass.create("javax.servlet.http.HttpSessionListener"),
    JavaeeClass.create("javax.servlet.ServletRequestListener"),
    JavaeeClass.create("javax.ejb.EnterpriseBean"),
    JavaeeClass.create("javax.faces.component.UIComponent")
  );

  /**
   * Holds only static checks and is not instantiated.
   */
  private CdiManagedBeanValidationUtils() {
  }

  /**
   * A top-level or static nested class that is a concrete class (or a decorator, or carries a custom bean annotation),
   * not generic, with an appropriate constructor, neither an EJB, a portable extension nor a disallowed ancestor's subclass.
   */
  public static boolean isManagedBean(@NotNull PsiClass psiClass) {
    // Annotation types are rejected first because the decorator and custom-bean checks would
    // otherwise accept them. The cheap modifier and annotation checks run before the supertype
    // searches, which only run if those pass.
    return !psiClass.isAnnotationType()
           && (isConcreteClass(psiClass) || isDecoratorClass(psiClass) || isAnnotatedAsCustomBean(psiClass))
           && !isParameterizedType(psiClass)
           && !isNonStaticInner(psiClass)
           && hasAppropriateConstructor(psiClass)
           && !isEjbBean(psiClass)
           && findAncestor(psiClass, CdiClassesConstants.EXTENSION) == null
           && getDisallowedAncestor(psiClass) == null;
  }

  /**
   * Neither an interface, an annotation type, an enum nor an abstract class.
   */
  public static boolean isConcreteClass(@NotNull PsiClass psiClass) {
    return !psiClass.isInterface()
           && !psiClass.isAnnotationType()
           && !psiClass.isEnum()
           && !psiClass.hasModifierProperty(PsiModifier.ABSTRACT);
  }

  /**
   * No constructor declared, a constructor without parameters, or an {@code @Inject} constructor.
   */
  public static boolean hasAppropriateConstructor(@NotNull PsiClass psiClass) {
    PsiMethod[] constructors = psiClass.getConstructors();
    // With no declared constructor the class gets the implicit no-argument one.
    if (constructors.length == 0) {
      return true;
    }
    for (PsiMethod constructor : constructors) {
      // One suitable constructor is enough; other constructors may take any parameters.
      if (constructor.getParameterList().isEmpty() || CdiAnnoConstants.INJECT_ANNOTATION.isAnnotated(constructor, 0)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A nested class that is not static.
   */
  public static boolean isNonStaticInner(@NotNull PsiClass psiClass) {
    return psiClass.getContainingClass() != null && !psiClass.hasModifierProperty(PsiModifier.STATIC);
  }

  /**
   * Annotated with one of the custom bean annotations of the module's {@code CdiAnnotationsProvider}s.
   */
  public static boolean isAnnotatedAsCustomBean(@NotNull PsiClass psiClass) {
    Module module = ModuleUtilCore.findModuleForPsiElement(psiClass);
    // Without a module there are no custom bean annotations, so the answer is false.
    return module != null && AnnotationUtil.isAnnotated(psiClass, CdiCustomizationManager.getCustomBeanAnnotations(module), 0);
  }

  public static boolean isParameterizedType(@NotNull PsiClass psiClass) {
    return psiClass.hasTypeParameters();
  }

  public static boolean isDecoratorClass(@NotNull PsiClass psiClass) {
    return CdiAnnoConstants.DECORATOR_ANNOTATION.isAnnotated(psiClass, 0);
  }

  /**
   * An EJB session or message-driven bean ({@code @Stateless}, {@code @Stateful}, {@code @Singleton} of EJB,
   * {@code @MessageDriven}).
   */
  public static boolean isEjbBean(@NotNull PsiClass psiClass) {
    for (JavaeeClass annotation : EJB_ANNOTATIONS) {
      if (annotation.isAnnotated(psiClass, 0)) {
        return true;
      }
    }
    return false;
  }

  /**
   * A JPA entity ({@code @Entity}).
   */
  public static boolean isJpaEntity(@NotNull PsiClass psiClass) {
    return JPA_ENTITY.isAnnotated(psiClass, 0);
  }

  /**
   * Declares a passivating scope: {@code @SessionScoped}, {@code @ConversationScoped}, or a normal scope declared
   * {@code passivating = true}.
   */
  public static boolean isPassivisingScopeDeclared(@NotNull PsiModifierListOwner owner) {
    for (PsiAnnotation annotation : owner.getAnnotations()) {
      String qualifiedName = annotation.getQualifiedName();
      // Session and conversation scopes are passivating by definition, so they match by name
      // without resolving the annotation type.
      if (CdiAnnoConstants.SESSION_SCOPED_ANNOTATION.isFqn(qualifiedName)
          || CdiAnnoConstants.CONVERSATION_SCOPED_ANNOTATION.isFqn(qualifiedName)) {
        return true;
      }
      // An annotation whose type cannot be resolved is skipped rather than treated as passivating.
      PsiClass annotationClass = annotation.resolveAnnotationType();
      if (annotationClass != null) {
        // Every name the normal-scope meta-annotation is known under is tried on the scope
        // annotation's declaration.
        for (String normalScope : CdiAnnoConstants.NORMAL_SCOPE_ANNOTATION.all()) {
          PsiAnnotation normalScopeAnnotation = annotationClass.getAnnotation(normalScope);
          if (normalScopeAnnotation != null) {
            // Only an explicitly written passivating attribute is found; when it is left out, the
            // normal scope is not passivating.
            PsiAnnotationMemberValue passivating = normalScopeAnnotation.findDeclaredAttributeValue("passivating");
            // Compares the attribute's source text, so only a literal true counts as passivating.
            if (passivating != null && "true".equals(passivating.getText())) {
              return true;
            }
          }
        }
      }
    }
    return false;
  }

  /**
   * The FQN of a supertype that a managed bean may not have, or {@code null}.
   */
  @Nullable
  public static String getDisallowedAncestor(@NotNull PsiClass psiClass) {
    // The list order decides which name is reported when the class has several disallowed
    // supertypes.
    for (JavaeeClass ancestor : DISALLOWED_ANCESTORS) {
      String fqn = findAncestor(psiClass, ancestor);
      if (fqn != null) {
        return fqn;
      }
    }
    return null;
  }

  @Nullable
  private static String findAncestor(@NotNull PsiClass psiClass, @NotNull JavaeeClass ancestor) {
    // Returns the first name of the type that the class inherits from, or null if it inherits from
    // none.
    for (String fqn : ancestor.all()) {
      if (InheritanceUtil.isInheritor(psiClass, fqn)) {
        return fqn;
      }
    }
    return null;
  }
}
