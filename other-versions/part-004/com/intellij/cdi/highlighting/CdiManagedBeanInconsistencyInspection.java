/*
 * Reports managed-bean rule violations on classes that use CDI annotations but are not already
 * recognized as managed or enterprise beans. After the early exits, each rule from
 * CdiManagedBeanValidationUtils is checked on its own and reported on the class name, so one class
 * can collect several problems. Problems are shown as errors by default.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiManagedBeanValidationUtils;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiClass;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * CDI consistency inspection
 */

public class CdiManagedBeanInconsistencyInspection extends CdiBaseInspection {
    @Override
    protected void checkClass(PsiClass aClass, ProblemsHolder holder, @NotNull Module module) {
        // Annotation types and classes already recognized as managed or enterprise CDI beans skip
        // every check below.
        if (aClass.isAnnotationType() || CdiCommonUtils.isManagedBean(aClass) || CdiCommonUtils.isEnterpraiseCdiBean(aClass)) {
            return;
        }

        // Classes without CDI annotations in the module's context are not treated as bean
        // candidates and get no problems.
        if (CdiCommonUtils.isClassContainsCdiAnnotations(aClass, module)) {
            if (!CdiManagedBeanValidationUtils.hasAppropriateConstructor(aClass)) {
                holder.registerProblem(aClass.getNameIdentifier(),
                    CdiInspectionBundle.message("CdiManagedBeanInconsistencyInspection.no.appropriate.constructor"));
            }

            // A class that is not concrete is still accepted when it is a decorator.
            if (!CdiManagedBeanValidationUtils.isConcreteClass(aClass) && !CdiManagedBeanValidationUtils.isDecoratorClass(aClass)) {
                holder.registerProblem(aClass.getNameIdentifier(),
                    CdiInspectionBundle.message("CdiManagedBeanInconsistencyInspection.not.concrete.class"));
            }

            if (CdiManagedBeanValidationUtils.isParameterizedType(aClass)) {
                holder.registerProblem(aClass.getNameIdentifier(),
                    CdiInspectionBundle.message("CdiManagedBeanInconsistencyInspection.parameterized.class"));
            }

            // A non-static inner class is reported under this message key.
            if (CdiManagedBeanValidationUtils.isNonStaticInner(aClass)) {
                holder.registerProblem(aClass.getNameIdentifier(),
                    CdiInspectionBundle.message("CdiManagedBeanInconsistencyInspection.static.inner.class"));
            }

            // The helper returns the offending ancestor's name, or null when none is found, and
            // that name is inserted into the message.
            String unallowedAncestor = CdiManagedBeanValidationUtils.getUnallowedAncestor(aClass);
            if (unallowedAncestor != null) {
                holder.registerProblem(aClass.getNameIdentifier(),
                    CdiInspectionBundle.message("CdiManagedBeanInconsistencyInspection.unallowed.ancessor", unallowedAncestor));
            }
        }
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
