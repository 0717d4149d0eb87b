/*
 * Reports two kinds of problems on the injection points a class declares: dependencies that
 * resolve to no bean or to several beans, and @New used together with other qualifiers. checkClass
 * collects the injection points and keeps only those whose owner's closest enclosing class is the
 * inspected class. It then runs both checks on each of them. The dependency check first returns
 * early for built-in or self-resolving types and for @Delegate owners. It then counts the resolved
 * beans and anchors any report on the variable's name where the owner is a variable.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.manager.CdiManager;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.javaee.utils.JavaeeClass;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CdiInjectionPointsInspection extends CdiBaseInspection {

  @Override
  protected void checkClass(PsiClass psiClass, ProblemsHolder holder, @NotNull Module module) {
    Set<InjectionPointDescriptor> injectionPoints = CdiInjectionUtils.getInjectionPoints(psiClass);

    for (InjectionPointDescriptor injectionPoint : injectionPoints) {
      // Only points whose owner's nearest enclosing PsiClass is this class are checked, so a point
      // declared inside a nested class is left to that nested class's own pass.
      if (isInjectionPointDefinedInClass(psiClass, injectionPoint)) {
        checkInjectionPointAmbiguousDependency(psiClass, injectionPoint, holder);
        checkNewAnnotationInjectionPoint(injectionPoint, holder);
      }
    }
  }

  private static boolean isInjectionPointDefinedInClass(@NotNull PsiClass psiClass, @NotNull InjectionPointDescriptor ip) {
    PsiModifierListOwner owner = ip.getOwner();
    // If the owner has no enclosing class, getParentOfType yields null and equals returns false,
    // so the point is skipped.
    return psiClass.equals(PsiTreeUtil.getParentOfType(owner, PsiClass.class));
  }

  private static void checkNewAnnotationInjectionPoint(InjectionPointDescriptor injectionPoint, ProblemsHolder holder) {
    PsiAnnotation newAnnotation = AnnotationUtil.findAnnotation(injectionPoint.getOwner(), "javax.enterprise.inject.New");

    if (newAnnotation != null) {
      for (PsiAnnotation psiAnnotation : injectionPoint.getQualifierAnnotations()) {
        String qualifiedName = psiAnnotation.getQualifiedName();

        // @Named and @New itself are tolerated. The first other qualifier reports once on the @New
        // annotation and the break stops further reports: @New @Named("x") passes, @New @Default
        // gives one problem.
        if (!"javax.inject.Named".equals(qualifiedName)
          && !"javax.enterprise.inject.New".equals(qualifiedName)) {
          holder.registerProblem(newAnnotation, CdiInspectionBundle.message("CdiInspectionPointsInspection.new.annotion.with.other.qualifiers"));
          break;
        }
      }
    }
  }

  /**
   * Reports an unsatisfied or ambiguous dependency for the injection point; built-in beans are skipped.
   * @param psiClass - processing psi class that injection point belongs
   * @param injectionPoint - the injection point to check
   * @param holder - holder for reported problems
   */
  private static void checkInjectionPointAmbiguousDependency(@NotNull PsiClass psiClass,
                                                             @NotNull InjectionPointDescriptor injectionPoint,
                                                             ProblemsHolder holder) {
    PsiType type = injectionPoint.getType();

    if (type != null) {
      String typeCanonicalText = type.getCanonicalText();

      // A prefix match on the canonical text also catches parameterized forms such as Event<Foo>,
      // which are never resolved against beans here.
      if (typeCanonicalText.startsWith("javax.enterprise.event.Event")) {
        return;
      }

      // javax.enterprise.inject.spi.InjectionPoint

      if (typeCanonicalText.startsWith("javax.enterprise.inject.spi.InjectionPoint") &&
          injectionPoint.getQualifierAnnotations().length == 0) {
        // An InjectionPoint with no qualifier is treated as built-in; once it has any qualifier it
        // falls through to normal bean resolution below.
        return;
      }

      // Any type whose canonical name matches one of the manager's built-in classes is exempt from
      // resolution.
      for (JavaeeClass className : CdiManager.BUILD_IN_CLASSES) {
        if (className.isFqn(typeCanonicalText)) return;
      }
    }

    // Instance<T> bean is build-in bean and always defined.
    if (InheritanceUtil.isInheritor(type, "javax.enterprise.inject.Instance")) {
      return;
    }

    // javax.enterprise.inject.spi.InterceptionFactory
    if (InheritanceUtil.isInheritor(type, "javax.enterprise.inject.spi.InterceptionFactory")) {
     return;
    }

    // in case of delegate injection point, underlying bean will be resolved
    PsiElement owner = injectionPoint.getOwner();
    // CHECK_HIERARCHY lets a @Delegate found through the member hierarchy count as well, not only
    // one written on this owner.
    if (AnnotationUtil.isAnnotated((PsiModifierListOwner) owner, "javax.decorator.Delegate", AnnotationUtil.CHECK_HIERARCHY)) {
      return;
    }

    // Beans are resolved from the descriptor before owner is swapped for its name identifier,
    // which is only used as the highlight anchor.
    Collection<CdiBeanDescriptor<?>> injectedBeans = CdiInjectionUtils.getInjectedBeans(injectionPoint);

    // Fields and parameters are highlighted on their name instead of the whole declaration;
    // getNameIdentifier can return null, which the next check handles.
    if (owner instanceof PsiVariable) {
      owner = ((PsiVariable)owner).getNameIdentifier();
    }

    if (owner == null) {
      return;
    }

    // Zero beans means unsatisfied, exactly one is correct and reports nothing, and two or more
    // means ambiguous.
    if (injectedBeans.size() == 0) {
      holder.registerProblem(owner, CdiInspectionBundle.message("CdiInspectionPointsInspection.unsatisfied.dependency"));
    } else  if (injectedBeans.size() > 1) {
      holder.registerProblem(owner, CdiInspectionBundle.message("CdiInspectionPointsInspection.ambiguous.dependency"));
    }
  }

  @Nls
  @NotNull
  public String getDisplayName() {
    return CdiInspectionBundle.message("inspection.name.ambiguous.dependencies");
  }

  @NonNls
  @NotNull
  public String getShortName() {
    return "CdiInjectionPointsInspection";
  }

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WARNING;
  }
}
