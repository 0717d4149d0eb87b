/*
 * Checks annotation types marked with @Stereotype: every qualifier on them is reported, except a
 * @Named that has no attributes, and any @Typed on them is reported. Each offending annotation
 * gets its own problem.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;

import org.jetbrains.annotations.NotNull;

/**
 * Checks annotation types annotated with {@code @Stereotype}: they may carry no qualifiers
 * other than an empty {@code @Named}, and no {@code @Typed}.
 */
public final class CdiStereotypeInspection extends CdiBaseInspection {

    @Override
    protected void checkClass(@NotNull final PsiClass aClass,
                              @NotNull final ProblemsHolder holder,
                              @NotNull final Module module) {
        // Flags 0 means only annotations written on the type itself count. Ordinary classes and
        // annotation types without @Stereotype are skipped.
        if (aClass.isAnnotationType() && AnnotationUtil.isAnnotated(aClass, CdiAnnoConstants.STEREOTYPE_ANNOTATION.fqn(module), 0)) {
            checkStereotype(aClass, holder);
        }
    }

    private static void checkStereotype(final PsiClass aClass, final ProblemsHolder holder) {
        // The qualifiers are collected by a shared helper, so @Named appears in this array and has
        // to be separated out below.
        final PsiAnnotation[] psiAnnotations = CdiCommonUtils.getQualifierAnnotations(aClass);
        final String namedAnnotation = CdiAnnoConstants.NAMED_ANNOTATION.fqn(aClass);
        for (PsiAnnotation psiAnnotation : psiAnnotations) {
            if (namedAnnotation.equals(psiAnnotation.getQualifiedName())) {
                // Any attribute at all fails. For example, @Named("orders") has one attribute and
                // is reported, while a bare @Named has zero and passes.
                if (psiAnnotation.getParameterList().getAttributes().length != 0) {
                    registerProblem(holder, getIdentifyingElement(psiAnnotation), CdiInspectionBundle.message("CdiStereotypeInspection.non.empty.named.annotations.not.allowed"));
                }
            } else {
                // Every other qualifier is reported on its own annotation, so two qualifiers give
                // two problems.
                registerProblem(holder, getIdentifyingElement(psiAnnotation), CdiInspectionBundle.message("CdiStereotypeInspection.qualified.annotations.not.allowed"));
            }
        }
        // This check runs whatever the qualifier loop found.
        final PsiAnnotation annotation = AnnotationUtil.findAnnotation(aClass, CdiAnnoConstants.TYPED_ANNOTATION.fqn(aClass));
        if (annotation != null) {
            registerProblem(holder, getIdentifyingElement(annotation), CdiInspectionBundle.message("CdiStereotypeInspection.not.allowed.for.stereotypes"));
        }
    }
}
