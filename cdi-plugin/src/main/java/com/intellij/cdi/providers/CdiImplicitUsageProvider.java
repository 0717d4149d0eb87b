/*
 * Marks CDI-managed code as used so that unused-symbol checks leave it alone. isImplicitUsage and
 * isImplicitRead share one test, which first resolves the element's module and gives up unless CDI
 * is installed there. It then accepts observer or disposer methods, external listeners, producer
 * classes, observer parameters, stereotype or @Produces elements, and bean classes.
 * isImplicitWrite also accepts @Inject elements, even outside a CDI module, and elements with
 * binding-type annotations. Annotation names are resolved per module, so javax and jakarta
 * projects are both handled.
 */
package com.intellij.cdi.providers;

import com.intellij.cdi.beans.CdiCustomizationManager;
import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInsight.daemon.ImplicitUsageProvider;
import com.intellij.javaee.utils.JavaeeClass;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.util.PsiUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CdiImplicitUsageProvider implements ImplicitUsageProvider {
    /**
     * A method with any parameter carrying one of these annotations counts as used.
     */
    private static final Collection<JavaeeClass> PARAM_ANNOTATIONS = Arrays.asList(
            CdiAnnoConstants.OBSERVES_ANNOTATION,
            CdiAnnoConstants.OBSERVES_ASYNC_ANNOTATION,
            CdiAnnoConstants.DISPOSES_ANNOTATION
    );

    private static final Collection<JavaeeClass> OBSERVE_PARAM_ANNOTATIONS = Arrays.asList(
            CdiAnnoConstants.OBSERVES_ANNOTATION,
            CdiAnnoConstants.OBSERVES_ASYNC_ANNOTATION
    );

    @Override
    public boolean isImplicitUsage(@NotNull PsiElement element) {
        // Only modifier-list owners can carry annotations, and the casts further down rely on this
        // check.
        if (!(element instanceof PsiModifierListOwner)) {
            return false;
        }

        Module module = getCdiModule(element);
        return isImplicitUsage(element, module);
    }

    @Override
    public boolean isImplicitRead(@NotNull PsiElement element) {
        return isImplicitUsage(element);
    }

    @Override
    public boolean isImplicitWrite(@NotNull PsiElement element) {
        if (!(element instanceof PsiModifierListOwner)) {
            return false;
        }

        // This is tested before any module lookup, so an injected field counts as written even
        // where CDI is not detected.
        if (CdiAnnoConstants.INJECT_ANNOTATION.isAnnotated((PsiModifierListOwner) element, 0)) {
            return true;
        }

        Module module = getCdiModule(element);
        if (module == null) {
            return false;
        }

        // Binding-type annotations count only as writes, not as reads or usages.
        return isImplicitUsage(element, module)
                || AnnotationUtil.isAnnotated((PsiModifierListOwner) element,
                CdiCommonUtils.getBindingTypesQualifiedNames(module), 0);
    }

    private static boolean isImplicitUsage(@NotNull final PsiElement element, @Nullable final Module module) {
        // A null module means CDI is absent or the module is unknown, so nothing is treated as
        // used.
        if (module == null) {
            return false;
        }

        if (element instanceof PsiMethod) {
            // The names are rebuilt on each call because fqn depends on whether the module uses
            // javax or jakarta.
            Collection<String> paramAnnotations = PARAM_ANNOTATIONS.stream().map(
                    javaeeClass -> javaeeClass.fqn(module)).collect(Collectors.toSet());
            for (PsiParameter parameter : ((PsiMethod) element).getParameterList().getParameters()) {
                if (AnnotationUtil.isAnnotated(parameter, paramAnnotations, 0)) {
                    return true;
                }
            }

            if (isExternalListener((PsiMethod) element, module)) {
                return true;
            }
        }

        if (element instanceof PsiClass && isProducerClass((PsiClass) element)) {
            return true;
        }

        if (element instanceof PsiParameter && isObserveParameter((PsiParameter) element, module)) {
            return true;
        }

        // The cast holds because both callers reject elements that are not modifier-list owners.
        return (
                AnnotationUtil.isAnnotated(
                        (PsiModifierListOwner) element,
                        CdiCommonUtils.getStereotypeAnnotationNames(module), 0
                )
                        || AnnotationUtil.isAnnotated(
                                (PsiModifierListOwner) element,
                        CdiAnnoConstants.PRODUCES_ANNOTATION.fqn(module), 0
                )
        || isInjectedBeanCandidate(module, element));
    }

    private static boolean isObserveParameter(@NotNull PsiParameter parameter,
                                              @NotNull Module module) {
        Set<String> annotations = OBSERVE_PARAM_ANNOTATIONS.stream()
                .map(javaeeClass -> javaeeClass.fqn(module)).collect(Collectors.toSet());
        return AnnotationUtil.isAnnotated(parameter, annotations, 0);
    }

    private static boolean isProducerClass(@NotNull final PsiClass psiClass) {
        // Interfaces, enums and records cannot host producers here, so they are rejected before
        // scanning fields and methods.
        if (psiClass.isInterface() || psiClass.isEnum() || psiClass.isRecord()) {
            return false;
        }

        return !CdiCommonUtils.getProducerFields(psiClass).isEmpty() || !CdiCommonUtils.getProducerMethods(psiClass).isEmpty();
    }

    private static boolean isInjectedBeanCandidate(@NotNull Module module, @Nullable PsiElement element) {
        if (element == null) {
            return false;
        }

        if (!(element instanceof PsiClass)) {
            return false;
        }

        final PsiClass psiClass = (PsiClass)element;
        if (psiClass.isInterface() || psiClass.isEnum() || psiClass.isRecord()) {
            return false;
        }

        if (PsiUtil.isLocalOrAnonymousClass(psiClass)) {
            return false;
        }

        PsiModifierList psiModifierList = psiClass.getModifierList();
        // A class with no annotations is never a candidate. With annotations, it needs a CDI bean
        // annotation plus one extra sign. For example, a scoped class that implements some
        // interface passes through the supertype test. The same scoped class with no supertypes,
        // observers or listeners returns false.
        if (psiModifierList != null && psiModifierList.getAnnotations().length > 0) {
            List<String> beanAnnotations = CdiCommonUtils.collectCdiBeansAnnotations(module);
            if (!AnnotationUtil.isAnnotated(psiClass, beanAnnotations, 0)) {
                return false;
            }

            for (PsiClass superClass : psiClass.getSupers()) {
                // A plain class reports java.lang.Object as its super, which is skipped so it does
                // not count as a real supertype.
                if (superClass != null && !"java.lang.Object".equals(superClass.getQualifiedName())) {
                    return true;
                }
            }

            if (!CdiCommonUtils.getObservesMethods(psiClass).isEmpty()) {
                return true;
            }

            if (CdiCommonUtils.hasExternalListenerMethods(psiClass)) {
                return true;
            }
        }

        return false;
    }

    @Nullable
    private static Module getCdiModule(@NotNull PsiElement element) {
        // Returns null both when the element has no module and when CDI is not installed in it.
        Module module = ModuleUtilCore.findModuleForPsiElement(element);
        if (module != null && CdiCommonUtils.isCdiInstalled(module)) {
            return module;
        }

        return null;
    }

    /**
     * Requires all three conditions: a listener-candidate method, one of the project's configured
     * external-listener annotations, and a CDI bean annotation on the containing class.
     */
    public static boolean isExternalListener(PsiMethod element, @NotNull Module module) {
        if (CdiCommonUtils.isExternalListenerCandidate(element)) {
            if (AnnotationUtil.isAnnotated(element, CdiCustomizationManager.getExternalListenerAnnotations(element.getProject()), 0)) {
                final PsiClass containingClass = element.getContainingClass();
                return containingClass != null && AnnotationUtil.isAnnotated(
                        containingClass, CdiCommonUtils.collectCdiBeansAnnotations(module), 0);
            }
        }
        return false;
    }
}
