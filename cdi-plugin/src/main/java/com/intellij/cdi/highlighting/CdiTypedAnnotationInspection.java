/*
 * Checks each @Typed annotation in a class. On the class itself, and on producer methods and
 * fields, every listed type must be assignable from the bean type. On a method or field that is
 * not a producer, @Typed is reported outright. The bean type is the class type for the class, the
 * return type for methods and the declared type for fields.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.javaee.model.annotations.AnnotationGenericValue;
import com.intellij.javaee.model.annotations.AnnotationModelUtil;
import com.intellij.openapi.module.Module;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Checks {@code @Typed}: every listed type must be assignable from the bean type,
 * and on methods and fields it is allowed only for producers.
 */
public final class CdiTypedAnnotationInspection extends CdiBaseInspection {

    @Override
    protected void checkClass(@NotNull final PsiClass aClass,
                              @NotNull final ProblemsHolder holder,
                              @NotNull final Module module) {

        // The element factory builds the class's own type, which serves as the bean type for a
        // class-level @Typed.
        final PsiElementFactory elementFactory = JavaPsiFacade.getElementFactory(aClass.getProject());
        checkPsiClassTypes(aClass, elementFactory.createType(aClass), holder);
        for (PsiMethod psiMethod : aClass.getMethods()) {
            // Methods and fields are checked independently of the class result, so one class can
            // yield several problems.
            checkProducerMembers(psiMethod, psiMethod.getReturnType(), holder);
        }
        for (PsiField field : aClass.getFields()) {
            checkProducerMembers(field, field.getType(), holder);
        }
    }

    private static void checkPsiClassTypes(final PsiClass owner, final PsiType psiType, final ProblemsHolder holder) {
        final PsiAnnotation annotation = AnnotationUtil.findAnnotation(owner, CdiAnnoConstants.TYPED_ANNOTATION.fqn(owner));
        if (annotation != null) {
            checkTypeCorrespondToBeanType(psiType, holder, annotation);
        }
    }

    private static void checkProducerMembers(final PsiMember owner, final PsiType psiType, final ProblemsHolder holder) {
        final PsiAnnotation annotation = AnnotationUtil.findAnnotation(owner, CdiAnnoConstants.TYPED_ANNOTATION.fqn(owner));
        if (annotation != null) {
            // CHECK_HIERARCHY lets a @Produces declared on an overridden super member count too.
            if (AnnotationUtil.isAnnotated(owner, CdiAnnoConstants.PRODUCES_ANNOTATION.fqn(owner), AnnotationUtil.CHECK_HIERARCHY)) {
                checkTypeCorrespondToBeanType(psiType, holder, annotation);
            } else {
                // A non-producer is reported without checking its listed types.
                registerProblem(holder, getIdentifyingElement(annotation), CdiInspectionBundle.message("CdiTypedAnnotationInspection.non.producer"));
            }
        }
    }

    private static void checkTypeCorrespondToBeanType(final PsiType psiType, final ProblemsHolder holder, final PsiAnnotation annotation) {
        // Stays true when the annotation lists nothing, so an empty @Typed() is never reported.
        boolean isAssignable = true;
        // Entries whose class cannot be resolved give null values and are skipped below.
        final List<AnnotationGenericValue<PsiClass>> values = AnnotationModelUtil.getPsiClassArrayValue(annotation, "value");
        for (AnnotationGenericValue<PsiClass> genericValue : values) {
            final PsiClass typedClass = genericValue.getValue();
            if (typedClass == null) {
                continue;
            }

            final PsiClassType type = JavaPsiFacade.getElementFactory(typedClass.getProject()).createType(typedClass);
            // Example: with bean type ArrayList, @Typed({List.class, Object.class}) passes.
            // @Typed(String.class) fails, because String is not assignable from ArrayList.
            if (!type.isAssignableFrom(psiType)) {
                isAssignable = false;
                // The first failing type stops the loop, so the annotation gets at most one
                // problem however many of its entries fail.
                break;
            }
        }

        if (!isAssignable) {
            registerProblem(holder, getIdentifyingElement(annotation), CdiInspectionBundle.message("CdiTypedAnnotationInspection.incorrect.bean.type"));
        }
    }
}
