/*
 * Reports errors on CDI stereotype annotation types. checkClass keeps only annotation types marked
 * @Stereotype and hands them to checkStereotype. checkStereotype walks the qualifier annotations
 * that CdiCommonUtils returns for the class, then looks for a @Typed annotation, and registers
 * each problem on the offending annotation. Messages come from CdiInspectionBundle keys, and the
 * default severity is ERROR.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;

import java.util.Collections;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Checks stereotype relative rules:
 * <ul>
 * <li>must not contains qualified annotations other than Named</li>
 * <li>empty @Named</li>
 * <li>must not have Typed.</li>
 * </ul>
 *
 */
public class CdiStereotypeInspection extends CdiBaseInspection {

    @Override
    protected void checkClass(PsiClass aClass, ProblemsHolder holder, @NotNull Module module) {
        // Both conditions are needed: a class carrying @Stereotype that is not an annotation type
        // is skipped, and so is a plain annotation type.
        if (aClass.isAnnotationType() && AnnotationUtil.isAnnotated(aClass, Collections.singleton("javax.enterprise.inject.Stereotype"))) {
            checkStereotype(aClass, holder);
        }
    }

    private static void checkStereotype(PsiClass aClass, ProblemsHolder holder) {
        final PsiAnnotation[] psiAnnotations = CdiCommonUtils.getQualifierAnnotations(aClass);
        for (PsiAnnotation psiAnnotation : psiAnnotations) {
            // @Named is the one qualifier tolerated, and only with an empty parameter list, so
            // bare @Named passes while @Named("x") is flagged. Each other qualifier gets its own
            // problem, so three disallowed qualifiers yield three problems.
            if ("javax.inject.Named".equals(psiAnnotation.getQualifiedName())) {
                if (psiAnnotation.getParameterList().getAttributes().length != 0) {
                    holder.registerProblem(psiAnnotation, CdiInspectionBundle.message("CdiStereotypeInspection.non.empty.named.annotations.not.allowed"));
                }
            } else {
                holder.registerProblem(psiAnnotation, CdiInspectionBundle.message("CdiStereotypeInspection.qualified.annotations.not.allowed"));
            }
        }
        // The @Typed check is independent of the qualifier loop and runs even when no qualifiers
        // were found.
        final PsiAnnotation annotation = AnnotationUtil.findAnnotation(aClass, "javax.enterprise.inject.Typed");
        if (annotation != null) {
            holder.registerProblem(annotation, CdiInspectionBundle.message("CdiStereotypeInspection.not.allowed.for.stereotypes"));
        }
    }

    @NotNull
    public HighlightDisplayLevel getDefaultLevel() {
        return HighlightDisplayLevel.ERROR;
    }

    @Nls
    @NotNull
    public String getDisplayName() {
        return CdiInspectionBundle.message("inspection.name.stereotype.errors");
    }

    @NotNull
    public String getShortName() {
        return "CdiStereotypeInspection";
    }
}
