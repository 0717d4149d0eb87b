/*
 * Checks classes against CDI decorator rules. A class with the decorator annotation must not be
 * final and must have exactly one delegate injection point, meaning a field or method parameter
 * with the delegate annotation. That point must be injected, and its type must inherit every
 * interface the class implements. The class must also not carry the interceptor annotation. A
 * class without the decorator annotation is flagged at every delegate injection point it has.
 * getDecoratesInjectionPoints collects these points as annotation/member pairs and serves both
 * branches.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ArrayUtilRt;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CdiDecoratorInspection extends CdiBaseInspection {

  @Override
  protected void checkClass(@NotNull PsiClass psiClass, @NotNull ProblemsHolder holder, @NotNull Module module) {

    final PsiAnnotation decoratorAnno = AnnotationUtil.findAnnotation(psiClass, CdiAnnoConstants.DECORATOR_ANNOTATION.fqn(psiClass));
    if (decoratorAnno != null) {

      // The checks run independently, so one decorator can collect several problems at once.
      checkDecoratorIsNotFinal(psiClass, holder);
      checkDecoratesInjectionPoints(psiClass, holder, decoratorAnno);

      checkInconsistentAnnotations(psiClass, holder, decoratorAnno, CdiAnnoConstants.INTERCEPTOR_ANNOTATION.fqn(psiClass));
    } else {
      // A class that is not a decorator gets one problem for each delegate point found.
      checkDelegateInconsistency(psiClass, holder);
    }
  }

  private static void checkDecoratorIsNotFinal(PsiClass psiClass, ProblemsHolder holder) {
    final PsiModifierList modifierList = psiClass.getModifierList();
    if (modifierList != null && modifierList.hasModifierProperty(PsiModifier.FINAL)) {
      registerProblem(holder, getIdentifyingElement(psiClass), CdiInspectionBundle.message("CdiDecoratorInspection.class.cannot.be.final"));
    }
  }

  private static void checkDelegateInconsistency(PsiClass psiClass, ProblemsHolder holder) {
    for (Pair<PsiAnnotation, PsiModifierListOwner> pair : getDecoratesInjectionPoints(psiClass)) {
      registerProblem(holder, getIdentifyingElement(pair.getSecond()), CdiInspectionBundle.message("CdiDecoratorInspection.class.must.be.decorator"));
    }
  }

  /**
   * The problem is placed on the decorator annotation, while the message names the qualified name
   * of the conflicting annotation that was found.
   */
  private static void checkInconsistentAnnotations(PsiClass psiClass, ProblemsHolder holder, PsiAnnotation decorator, String anno) {
    PsiAnnotation annotation = AnnotationUtil.findAnnotation(psiClass, new String[]{anno});
    if (annotation != null) {
      registerProblem(
        holder, getIdentifyingElement(decorator),
        CdiInspectionBundle.message("CdiDecoratorInspection.annotation.not.allowed.for.decorator", annotation.getQualifiedName())
      );
    }
  }

  private static void checkDecoratesInjectionPoints(PsiClass psiClass, ProblemsHolder holder, PsiAnnotation decorator) {
    final Set<Pair<PsiAnnotation, PsiModifierListOwner>> decorates = getDecoratesInjectionPoints(psiClass);

    // Both the empty case and the too-many case report on the decorator annotation.
    if (decorates.isEmpty()) {
      registerProblem(holder, getIdentifyingElement(decorator), CdiInspectionBundle.message("CdiDecoratorInspection.cannot.find.decorates"));
    }

    if (decorates.size() > 1) {
      registerProblem(holder, getIdentifyingElement(decorator), CdiInspectionBundle.message("CdiDecoratorInspection.too.many.decorates.in.decorator"));
    }

    // Per-point checks still run on every point even after too many were reported. For example,
    // two delegate fields give one too-many problem plus the checks on both fields.
    for (Pair<PsiAnnotation, PsiModifierListOwner> decorate : decorates) {
      checkIsInterfaceAndImplementsAllDecoratorInterfaces(holder, decorate, psiClass);
      checkIsDelegateInjected(holder, decorate);
    }
  }

  /**
   * For a parameter, the enclosing method must be a constructor or carry the inject annotation.
   * For a field, the field itself must carry inject, with the hierarchy also checked. Any other
   * member kind is not checked.
   */
  private static void checkIsDelegateInjected(ProblemsHolder holder, Pair<PsiAnnotation, PsiModifierListOwner> decorate) {
    final PsiModifierListOwner decoratesMember = decorate.getSecond();

    if (decoratesMember instanceof PsiParameter) {
      final PsiMethod method = PsiTreeUtil.getParentOfType(decoratesMember, PsiMethod.class);

      // A method without a name identifier has nothing to highlight, so the check stops there.
      if (method == null || method.getNameIdentifier() == null) {
        return;
      }

      if (method.isConstructor() || CdiAnnoConstants.INJECT_ANNOTATION.isAnnotated(method, 0)) {
        return;
      }

      registerProblem(
        holder,
        getIdentifyingElement(method),
        CdiInspectionBundle.message("CdiDecoratorInspection.injection.point.must.be.constructor.or.initializer")
      );
    } else if (decoratesMember instanceof PsiField) {
      if (!CdiAnnoConstants.INJECT_ANNOTATION.isAnnotated((PsiField) decoratesMember, AnnotationUtil.CHECK_HIERARCHY)) {
        registerProblem(
          holder,
          getIdentifyingElement(decoratesMember),
          CdiInspectionBundle.message("CdiDecoratorInspection.delegate.injection.point.expected")
        );
      }
    }
  }

  /**
   * Walks the supertypes of the decorator class, without the class itself, and skips
   * java.io.Serializable. It collects each interface that the delegate's type neither equals nor
   * inherits from, even indirectly. For example, a decorator implementing Service and Auditable
   * with a Service delegate reports Auditable.
   */
  private static void checkIsInterfaceAndImplementsAllDecoratorInterfaces(ProblemsHolder holder,
                                                                          Pair<PsiAnnotation, PsiModifierListOwner> decorate,
                                                                          PsiClass psiClass) {
    final PsiModifierListOwner decoratesMember = decorate.getSecond();

    final PsiType decoratesType = getType(decoratesMember);

    // Primitive and array types, and a null type from getType, skip the check.
    if (!(decoratesType instanceof PsiClassType)) return;

    final PsiClass decoratesClass = ((PsiClassType) decoratesType).resolve();
    // Being a HashSet, it merges duplicate names, and the order of names in the message is not
    // defined.
    final Set<String> unsupportedInterfaces = new HashSet<>();

    InheritanceUtil.processSupers(
      psiClass,
      false,
      superPsiClass -> {
        if ("java.io.Serializable".equals(superPsiClass.getQualifiedName())) return true;

        if (superPsiClass.isInterface() && !InheritanceUtil.isInheritorOrSelf(decoratesClass, superPsiClass, true)) {
          unsupportedInterfaces.add(superPsiClass.getQualifiedName());
        }
        // Returning true keeps the traversal going over all supertypes.
        return true;
      }
    );

    if (!unsupportedInterfaces.isEmpty()) {
      String[] strings = ArrayUtilRt.toStringArray(unsupportedInterfaces);

      // The interface names are joined with a comma and no space.
      registerProblem(holder, getIdentifyingElement(decoratesMember), CdiInspectionBundle.message("CdiDecoratorInspection.decorates.type.must.implements.all.decorator.interfaces", StringUtil.join(strings, ",")));
    }
  }

  @Nullable
  private static PsiType getType(PsiModifierListOwner member) {
    if (member instanceof PsiField) {
      return ((PsiField) member).getType();
    } else if (member instanceof PsiParameter) {
      return ((PsiParameter) member).getType();
    }
    return null;
  }

  /**
   * Scans the fields declared in the class first, then the parameters of each declared method,
   * constructors included. It returns a new set, which is empty when no delegate annotation is
   * found.
   */
  @NotNull
  private static Set<Pair<PsiAnnotation, PsiModifierListOwner>> getDecoratesInjectionPoints(@NotNull PsiClass psiClass) {
    final Set<Pair<PsiAnnotation, PsiModifierListOwner>> decorates = new HashSet<>();

    final String anno = CdiAnnoConstants.DELEGATE_ANNOTATION.fqn(psiClass);

    for (PsiField field : psiClass.getFields()) {
      PsiAnnotation annotation = AnnotationUtil.findAnnotation(field, new String[]{anno});
      if (annotation != null) {
        decorates.add(new Pair<>(annotation, field));
      }
    }

    for (PsiMethod method : psiClass.getMethods()) {
      for (PsiParameter parameter : method.getParameterList().getParameters()) {
        PsiAnnotation annotation = AnnotationUtil.findAnnotation(parameter, new String[]{anno});
        if (annotation != null) {
          decorates.add(new Pair<>(annotation, parameter));
        }
      }
    }

    return decorates;
  }
}
