/*
 * Checks each disposer method that CdiCommonUtils.getDisposerMethods returns for a class. It
 * reports abstract disposer methods and methods with more than one @Disposes parameter, anchoring
 * both problems on the method name. A method with no name identifier has no anchor, so it is
 * skipped.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiParameter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CdiDisposerMethodInspection extends CdiBaseInspection {

    protected void checkClass(final PsiClass aClass, final ProblemsHolder holder, @NotNull final Module module) {
        final List<PsiMethod> methods = CdiCommonUtils.getDisposerMethods(aClass);
        for (PsiMethod method : methods) {
            final PsiIdentifier nameIdentifier = method.getNameIdentifier();
            // Without a name identifier there is nowhere to attach the problem, so neither check
            // runs for that method.
            if (nameIdentifier != null) {
                if (method.getModifierList().hasModifierProperty(PsiModifier.ABSTRACT)) {
                    holder.registerProblem(nameIdentifier, CdiInspectionBundle.message("CdiDisposerMethodInspection.non.abstract.disposer.method"));
                }
                // For example, a method with two @Disposes parameters gives a set of size 2 and is
                // reported once, however many extra parameters it has.
                if (getDisposeParameters(method).size() > 1) {
                    holder.registerProblem(nameIdentifier, CdiInspectionBundle.message("CdiDisposerMethodInspection.too.many.dispose.parameters"));
                }
            }
        }
    }

    /**
     * Collects the parameters annotated with Disposes, searching the hierarchy. Each parameter is
     * added at most once.
     */
    private static Set<PsiParameter> getDisposeParameters(@NotNull final PsiMethod method) {
        final Set<PsiParameter> disposedParameters = new HashSet<PsiParameter>();
        for (PsiParameter psiParameter : method.getParameterList().getParameters()) {
            if (AnnotationUtil.isAnnotated(psiParameter, "javax.enterprise.inject.Disposes", AnnotationUtil.CHECK_HIERARCHY)) {
                disposedParameters.add(psiParameter);
            }
        }
        return disposedParameters;
    }

    @Nls
    @NotNull
    public String getDisplayName() {
        return CdiInspectionBundle.message("inspection.name.disposer.method.errors");
    }

    @NonNls
    @NotNull
    public String getShortName() {
        return "CdiDisposerMethodInspection";
    }

    @NotNull
    public HighlightDisplayLevel getDefaultLevel() {
        // Broken disposer methods are reported as errors by default.
        return HighlightDisplayLevel.ERROR;
    }
}
