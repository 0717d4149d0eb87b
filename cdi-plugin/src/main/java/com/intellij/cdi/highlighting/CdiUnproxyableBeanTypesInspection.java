/*
 * Reports beans that are not proxyable or not serializable where CDI scoping needs them to be.
 * checkClass runs three checks on each class, in order. First, a class that declares a passivating
 * scope must be Serializable. Next, each injection point declared in the class's own file is
 * checked for proxyability and, in a passivating class, for serializability. Last, passivating
 * producer methods and fields declared directly in the class are checked. All serializability
 * reports go through checkPassivatingScopedBeanIsSerializable. The passivating flag is computed
 * once and passed to each injection-point check.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.CdiCustomizationManager;
import com.intellij.cdi.beans.CdiCustomizationProvider;
import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.cdi.utils.CdiManagedBeanValidationUtils;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiType;
import com.intellij.psi.util.InheritanceUtil;

import java.util.Collection;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Unproxyable bean types.
 *
 */
public final class CdiUnproxyableBeanTypesInspection extends CdiBaseInspection {

    @Override
    protected void checkClass(@NotNull final PsiClass aClass, @NotNull final ProblemsHolder holder,
                              @NotNull final Module module) {

        // A bean with a passivating scope must be serializable.
        final boolean isPassivatingScopedClass = CdiManagedBeanValidationUtils.isPassivisingScopeDeclared(aClass);
        // The class is passed both as the element to highlight and as the type to check.
        if (isPassivatingScopedClass) {
            checkPassivatingScopedBeanIsSerializable(aClass, aClass, holder);
        }

        // Passivating scopes
        /*
           beans injected into a passivating scoped bean must be serializable,
           unless they are application or request scoped or EJB beans
         */

        for (InjectionPointDescriptor ipd : CdiInjectionUtils.getInjectionPoints(aClass)) {
            // checking only injected points declare in current class (not inherited)
            //noinspection ConstantConditions
            if (ipd.getOwner().getContainingFile() != null && ipd.getOwner().getContainingFile().equals(aClass.getContainingFile())) {
                // Filtering by containing file skips injection points inherited from superclasses
                // in other files. Points owned by other classes in the same file, such as nested
                // classes, still pass this filter.
                checkInjectionPoint(ipd, holder, module, isPassivatingScopedClass);
            }
        }

        // Producer checks do not depend on isPassivatingScopedClass, since each producer declares
        // its own scope.
        checkPassivatingScopeProducers(aClass, holder);
    }

    // Producer methods, producer fields
    private static void checkPassivatingScopeProducers(@NotNull final PsiClass aClass, @NotNull final ProblemsHolder holder) {
        for (PsiMethod psiMethod : CdiCommonUtils.getProducerMethods(aClass)) {
            // Only producers declared in this class are checked, so an inherited producer is
            // reported on its declaring class and not again on each subclass.
            if (aClass.equals(psiMethod.getContainingClass())) {
                if (CdiManagedBeanValidationUtils.isPassivisingScopeDeclared(psiMethod)) {
                    final PsiType type = psiMethod.getReturnType();
                    // Primitive and array return types are not PsiClassType, so they are skipped.
                    // If resolve returns null for an unresolvable type, the helper returns early.
                    if (type instanceof PsiClassType) {
                        checkPassivatingScopedBeanIsSerializable(psiMethod, ((PsiClassType) type).resolve(), holder);
                    }
                }
            }
        }

        for (PsiField psiField : CdiCommonUtils.getProducerFields(aClass)) {
            if (aClass.equals(psiField.getContainingClass())) {
                if (CdiManagedBeanValidationUtils.isPassivisingScopeDeclared(psiField)) {
                    final PsiType type = psiField.getType();
                    if (type instanceof PsiClassType) {
                        checkPassivatingScopedBeanIsSerializable(psiField, ((PsiClassType) type).resolve(), holder);
                    }
                }
            }
        }

    }

    /**
     * Checks whether given class is serializable or not.
     *
     * @param psiElement  the method or field that will be highlighted
     * @param aClass      the class to check (for producer it may differ from "psiElement' containing class)
     * @param holder      the problem holder
     */
    private static void checkPassivatingScopedBeanIsSerializable(@Nullable final PsiModifierListOwner psiElement,
                                                                 @Nullable final PsiClass aClass, final ProblemsHolder holder) {
        // Either argument can be null when a type failed to resolve; in that case nothing is
        // reported.
        if (psiElement == null || aClass == null) {
            return;
        }

        // The supertype check is by fully qualified name, so a class counts as serializable when
        // its hierarchy includes java.io.Serializable.
        if (!InheritanceUtil.isInheritor(aClass, "java.io.Serializable")) {
            registerProblem(holder,
                            getIdentifyingElement(psiElement),
                            CdiInspectionBundle.message("CdiUnproxyableBeanTypesInspection.passivating.scoped.bean.must.be.serializable"));
        }
    }

    private static void checkInjectionPoint(@NotNull final InjectionPointDescriptor ipd, final ProblemsHolder holder,
                                            final Module module, final boolean isPassivatingScopedClass) {
        // it is the bean that will be instantiated
        final Collection<CdiBeanDescriptor<?>> injectedBeans = CdiInjectionUtils.getInjectedBeans(ipd);
        // Zero or several matching beans mean the injection target is unresolved or ambiguous.
        // Both the proxyability and serializability checks are then skipped.
        if (injectedBeans.size() != 1) {
            return;
        }

        final CdiBeanDescriptor<?> descriptor = injectedBeans.iterator().next();
        final PsiType type = descriptor.getType();
        if (type == null) {
            return;
        }

        // The proxyability check runs whether or not the owning class is passivating.
        checkProxyable(ipd, holder, module, descriptor);

        // The serializability check uses the bean's type, while checkProxyable uses the injection
        // point's declared type.
        if (isPassivatingScopedClass && type instanceof PsiClassType) {
            final PsiClass injectedClass = ((PsiClassType) type).resolve();
            // The injected bean is exempt if it is application scoped, request scoped,
            // Serializable, or an EJB. Any one of these prevents the report.
            if (injectedClass != null
                && !isApplicationScoped(injectedClass)
                && !isRequestScoped(injectedClass)
                && !InheritanceUtil.isInheritor(injectedClass, "java.io.Serializable")
                && !CdiManagedBeanValidationUtils.isEjbBean(injectedClass)) {
                registerProblem(holder,
                                getIdentifyingElement(ipd.getOwner()),
                                CdiInspectionBundle.message("CdiUnproxyableBeanTypesInspection.injected.in.passivating.scoped.bean.must.be.serializable"));
            }
        }

    }

    private static boolean isRequestScoped(final PsiClass injectedClass) {
        // CHECK_HIERARCHY means a scope annotation inherited from a superclass also counts.
        return AnnotationUtil.isAnnotated(injectedClass, CdiAnnoConstants.REQUEST_SCOPED_ANNOTATION.fqn(injectedClass), AnnotationUtil.CHECK_HIERARCHY);
    }

    private static boolean isApplicationScoped(final PsiClass injectedClass) {
        return AnnotationUtil.isAnnotated(injectedClass, CdiAnnoConstants.APPLICATION_SCOPED_ANNOTATION.fqn(injectedClass), AnnotationUtil.CHECK_HIERARCHY);
    }

    private static void checkProxyable(final InjectionPointDescriptor ipd, final ProblemsHolder holder, final Module module, final CdiBeanDescriptor<?> descriptor) {
        final PsiType type = ipd.getType();
        if (type == null) {
            return;
        }

        // Beans without a resolved scope type are not checked for proxyability.
        final PsiClass scopeType = descriptor.getScopeType();
        if (scopeType == null) {
            return;
        }

        final CdiCustomizationProvider cdiCustomization = CdiCustomizationManager.getCustomization(module);
        // A module customization can declare that unproxyable beans may be injected, which turns
        // this check off for the whole module.
        if (cdiCustomization != null && cdiCustomization.isUnproxyableBeanInjectionSupported()) {
            return;
        }

        final Collection<PsiClass> normalScopeAnnotations = CdiCommonUtils.getNormalScopeTypesClasses(module);
        // Only beans whose scope class is one of the module's normal scopes are proxied, so they
        // are the only ones whose injection type must be proxyable. A bean whose scope is missing
        // from that collection is never reported here, whatever its type.
        if (normalScopeAnnotations.contains(scopeType)) {
            if (!CdiCommonUtils.canBeProxied(type)) {
                registerProblem(holder,
                                getIdentifyingElement(ipd.getOwner()),
                                CdiInspectionBundle.message("CdiUnproxyableBeanTypesInspection.unproxyable.type.detected"));
            }
        }
    }

}
