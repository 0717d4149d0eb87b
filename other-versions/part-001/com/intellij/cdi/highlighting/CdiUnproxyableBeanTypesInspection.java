/*
 * Reports CDI beans whose types break proxy or passivation rules. checkClass first requires a
 * class with a passivating scope to be Serializable. It then checks each injection point owned in
 * the same file, and finally the producer methods and fields the class declares itself. For an
 * injection point, checkInjectionPoint looks only at a uniquely resolved bean: checkProxyable
 * flags it if the bean's scope is one of the module's normal scopes and its type is not proxyable.
 * Inside a passivating class the point is also flagged when the injected class is neither
 * application- nor request-scoped nor Serializable. Every problem goes to the one ProblemsHolder.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.cdi.utils.CdiManagedBeanValidationUtils;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;
import com.intellij.psi.util.InheritanceUtil;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiUnproxyableBeanTypesInspection extends CdiBaseInspection {

  /**
   * Inspects injection points for unproxyable types. If bean is in normal scope and there is an unproxyable injection point error will
   * be highlighted
   *
   * @param aClass        class to check
   * @param holder        problems to report
   * @param module        current module
   */
  @Override
protected void checkClass(PsiClass aClass, ProblemsHolder holder, @NotNull Module module) {
    // Computed once and passed down, so each injection point is judged against the scope of the
    // class being inspected.
    final boolean isPassivatingScopedClass = CdiManagedBeanValidationUtils.isPassivisingScopeDeclared(aClass);
    if (isPassivatingScopedClass) {
      // The problem is placed on the class's name identifier.
      checkPassivatingScopedBeanIsSerializable(aClass.getNameIdentifier(), aClass, holder);
    }

    final Set<InjectionPointDescriptor> injectionPoints = CdiInjectionUtils.getInjectionPoints(aClass);
    for (InjectionPointDescriptor injectionPoint : injectionPoints) {
        final PsiFile containingFile = injectionPoint.getOwner().getContainingFile();
        // Injection points whose owner sits in another file, or in no file, are skipped, so
        // problems are only registered on elements of the file under inspection.
        if (containingFile == null || !containingFile.equals(aClass.getContainingFile())) continue;
        checkInjectionPoint(injectionPoint, holder, module, isPassivatingScopedClass);
    }

    checkPassivatingScopeProducers(aClass, holder);
  }

  private static void checkPassivatingScopeProducers(@NotNull PsiClass psiClass, @NotNull ProblemsHolder holder) {
    final Collection<PsiMethod> methods = CdiCommonUtils.getProducerMethods(psiClass);
    for (PsiMethod psiMethod : methods) {
        // The containing-class test limits the check to producers declared in psiClass itself,
        // leaving out any inherited ones the utility may return.
        if (psiClass.equals(psiMethod.getContainingClass()) && CdiManagedBeanValidationUtils.isPassivisingScopeDeclared(psiMethod)) {
            PsiType type = psiMethod.getReturnType();
            // Only class types can be checked; a primitive or array return type is skipped, and a
            // type that fails to resolve gives null, which the helper ignores.
            if (type instanceof PsiClassType) {
                checkPassivatingScopedBeanIsSerializable(psiMethod.getNameIdentifier(), ((PsiClassType) type).resolve(), holder);
            }
        }
    }

    final Collection<PsiField> fields = CdiCommonUtils.getProducerFields(psiClass);
    for (PsiField psiField : fields) {
        // Same rule as for producer methods, using the field's declared type as the bean type.
        if (psiClass.equals(psiField.getContainingClass()) && CdiManagedBeanValidationUtils.isPassivisingScopeDeclared(psiField)) {
            PsiType type = psiField.getType();
            if (type instanceof PsiClassType) {
                checkPassivatingScopedBeanIsSerializable(psiField.getNameIdentifier(), ((PsiClassType) type).resolve(), holder);
            }
        }
    }
  }

  private static void checkPassivatingScopedBeanIsSerializable(@Nullable PsiElement identifier, @Nullable PsiClass psiClass, ProblemsHolder holder) {
    // A missing identifier, such as on a class without a name, or an unresolved class leaves
    // nothing to mark, so no problem is reported.
    if (identifier == null || psiClass == null) return;

    if (!InheritanceUtil.isInheritor(psiClass, "java.io.Serializable")) {
        holder.registerProblem(identifier, CdiInspectionBundle.message("CdiUnproxyableBeanTypesInspection.passivating.scoped.bean.must.be.serialisable"));
    }
  }

  private static void checkInjectionPoint(@NotNull final InjectionPointDescriptor injectionPoint,
                                          ProblemsHolder holder,
                                          Module module,
                                          final boolean isPassivatingScopedClass) {
    final Set<CdiBeanDescriptor> injectedBeans = CdiInjectionUtils.getInjectedBeans(injectionPoint);
    // Zero candidates (unresolved) or several (ambiguous) give no single bean to judge, so only a
    // unique match is checked.
    if (injectedBeans.size() != 1) return;

    final CdiBeanDescriptor bean = injectedBeans.iterator().next();
    final PsiType injectedType = bean.getType();
    if (injectedType == null) return;

      // The proxy check runs for every class; the serialisation check below runs only when the
      // enclosing class has a passivating scope.
      checkProxyable(injectionPoint, holder, module, bean, injectedType);

      if (isPassivatingScopedClass && injectedType instanceof PsiClassType) {
          PsiClass injectedClass = ((PsiClassType)injectedType).resolve();
          // Application- and request-scoped beans are exempt, and CHECK_HIERARCHY lets a scope
          // inherited from a superclass count. For example, in a passivating-scoped class,
          // injecting a class with no scope annotation that does not implement Serializable is
          // flagged, while injecting an @ApplicationScoped one is not.
          if (injectedClass != null &&
              !isApplicationScoped(injectedClass) &&
              !isRequestScoped(injectedClass) &&
              !InheritanceUtil.isInheritor(injectedClass, "java.io.Serializable")) {

              // The problem is placed on the injection point's owner rather than on the injected
              // class.
              holder.registerProblem(injectionPoint.getOwner(), CdiInspectionBundle.message(
                      "CdiUnproxyableBeanTypesInspection.injected.in.passivating.scoped.bean.must.be.serialisable"));
          }
      }
  }

  private static boolean isRequestScoped(PsiClass injectedClass) {
    return AnnotationUtil.isAnnotated(injectedClass, "javax.enterprise.context.RequestScoped", AnnotationUtil.CHECK_HIERARCHY);
  }

  private static boolean isApplicationScoped(PsiClass injectedClass) {
    return AnnotationUtil.isAnnotated(injectedClass, "javax.enterprise.context.ApplicationScoped", AnnotationUtil.CHECK_HIERARCHY);
  }

  private static void checkProxyable(InjectionPointDescriptor injectionPoint,
                              ProblemsHolder holder,
                              Module module,
                              CdiBeanDescriptor bean,
                              PsiType injectedType) {
    final PsiClass scopeType = bean.getScopeType();
    // A bean with no resolved scope is not checked for proxyability.
    if (scopeType == null) return;

    final Collection<PsiClass> normalScopes = CdiCommonUtils.getNormalScopeTypesClasses(module);
    // Normal scopes are looked up per module on each call and matched by equality with the bean's
    // scope class. A bean whose scope is outside that collection is never flagged here, even if
    // its type is unproxyable.
    if (normalScopes.contains(scopeType) && !CdiCommonUtils.isProxyable(injectedType)) {
      holder.registerProblem(injectionPoint.getOwner(), CdiInspectionBundle.message("CdiUnproxyableBeanTypesInspection.unproxyable.type.detected"));
    }
  }

  @Nls
  @NotNull
  public String getDisplayName() {
    return CdiInspectionBundle.message("inspection.name.unproxyable.bean.types.inconsistency.errors");
  }

  @NonNls
  @NotNull
  public String getShortName() {
    return "CdiUnproxyableBeanTypesInspection";
  }

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.ERROR;
  }

}
