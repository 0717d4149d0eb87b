/*
 * Reports CDI consistency errors on classes that are not already recognised as managed or
 * enterprise CDI beans. The module's CDI bean annotations are collected once per call and used for
 * two independent groups of checks. The first group runs when the class contains any of those
 * annotations and checks the constructor, type parameters, inner-class status and ancestors. The
 * second group runs when the class itself is annotated and requires a concrete or decorator class.
 * All problems are placed on the class name and default to error level.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.manager.CdiDescriptorsFactory;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiManagedBeanValidationUtils;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiModifier;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CdiManagedBeanInconsistencyInspection extends CdiBaseInspection {

    @Override
    protected void checkClass(final PsiClass aClass, final ProblemsHolder holder, @NotNull final Module module) {

        if (aClass.isAnnotationType()) {
            return;
        }

        // Classes that either test accepts are not checked any further by this inspection.
        if (CdiCommonUtils.isManagedBean(aClass) || CdiCommonUtils.isEnterpraiseCdiBean(aClass)) {
            return;
        }

        // Every problem is attached to the name identifier, so a class without one, such as an
        // anonymous class, gets no reports.
        final PsiIdentifier identifier = aClass.getNameIdentifier();
        if (identifier == null) {
            return;
        }

        final List<String> allAnnotations = CdiCommonUtils.collectCdiBeansAnnotations(module);

        // This group and the one below can both fire for the same class, each adding its own
        // problems.
        if (CdiCommonUtils.isClassContainsCdiAnnotations(aClass, allAnnotations)) {

            if (!CdiManagedBeanValidationUtils.hasAppropriateConstructor(aClass)) {
                holder.registerProblem(identifier, CdiInspectionBundle.message("CdiManagedBeanInconsistencyInspection.no.appropriate.constructor"));
            }

            // Abstract classes are exempt from the parameterized-type check, though the other
            // checks in this group still apply.
            if (!aClass.hasModifierProperty(PsiModifier.ABSTRACT)) {

                // A parameterized class is accepted only when its resolved scope is Dependent; any
                // other scope, or none, is reported.
                if (CdiManagedBeanValidationUtils.isParameterizedType(aClass) && !isDependentScoped(aClass)) {
                    holder.registerProblem(identifier, CdiInspectionBundle.message("CdiManagedBeanInconsistencyInspection.parameterized.class"));
                }
            }

            if (CdiManagedBeanValidationUtils.isNonStaticInner(aClass)) {
                holder.registerProblem(identifier, CdiInspectionBundle.message("CdiManagedBeanInconsistencyInspection.static.inner.class"));
            }

            final String unallowedAncestor = CdiManagedBeanValidationUtils.getUnallowedAncestor(aClass);
            if (unallowedAncestor != null) {
                holder.registerProblem(identifier, CdiInspectionBundle.message("CdiManagedBeanInconsistencyInspection.unallowed.ancessor", unallowedAncestor));
            }
        }

        // Applies the concrete-class rule only when the class itself carries one of the collected
        // annotations, and lets decorator classes through even when not concrete.
        if (AnnotationUtil.isAnnotated(aClass, allAnnotations)) {
            if (!CdiManagedBeanValidationUtils.isConcreteClass(aClass) && !CdiManagedBeanValidationUtils.isDecoratorClass(aClass)) {
                holder.registerProblem(identifier, CdiInspectionBundle.message("CdiManagedBeanInconsistencyInspection.not.concrete.class"));
            }
        }
    }

    /**
     * Builds a fresh bean descriptor to read the scope; a null scope yields false, so a
     * parameterized class with no resolved scope counts as not Dependent.
     */
    private static boolean isDependentScoped(@NotNull PsiClass aClass) {

        final PsiClass type = CdiDescriptorsFactory.createCdiBeanDescriptor(aClass).getScopeType();
        return type != null && "javax.enterprise.context.Dependent".equals(type.getQualifiedName());
    }

    @Nls
    @NotNull
    public String getDisplayName() {
        return CdiInspectionBundle.message("inspection.name.managed.bean.inconsistency.errors");
    }

    @NonNls
    @NotNull
    public String getShortName() {
        return "CdiManagedBeanInconsistencyInspection";
    }

    @NotNull
    public HighlightDisplayLevel getDefaultLevel() {
        return HighlightDisplayLevel.ERROR;
    }
}
