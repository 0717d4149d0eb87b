/*
 * Validates @Typed usage on a class and its members. checkClass builds the class's own type and
 * checks any class-level @Typed against it. It then passes each method's return type and each
 * field's type to checkProducerMembers. A member with @Typed but no @Produces gets a non-producer
 * problem. Otherwise, as for the class, checkTypeCorrespondToBeanType compares the member's type
 * with the classes listed in @Typed. Problems are registered on the @Typed annotation itself, at
 * ERROR default level.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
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
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiType;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * <ul>
 * <li>@Typed on fields and methods is allowed only for producers</li>
 * <li>The bean type must be assignable to all classes named in @Typed</li>
 * </ul>
 *
 */
public class CdiTypedAnnotationInspection extends CdiBaseInspection {

    @Override
    protected void checkClass(PsiClass aClass, ProblemsHolder holder, @NotNull Module module) {
        final PsiElementFactory psiElementFactory = JavaPsiFacade.getElementFactory(aClass.getProject());
        final PsiType psiType = psiElementFactory.createType(aClass);
        checkPsiClassTypes(aClass, psiType, holder);
        final PsiMethod[] methods = aClass.getMethods();
        for (PsiMethod method : methods) {
            checkProducerMembers(method, method.getReturnType(), holder);
        }
        final PsiField[] fields = aClass.getFields();
        for (PsiField field : fields) {
            checkProducerMembers(field, field.getType(), holder);
        }
    }

    private static void checkPsiClassTypes(PsiClass aClass, PsiType type, ProblemsHolder holder) {
        final PsiAnnotation psiAnnotation = AnnotationUtil.findAnnotation(aClass, "javax.enterprise.inject.Typed");
        if (psiAnnotation != null) {
            checkTypeCorrespondToBeanType(aClass, type, holder, psiAnnotation);
        }
    }

    private static void checkProducerMembers(PsiMember producer, PsiType type, ProblemsHolder holder) {
        final PsiAnnotation psiAnnotation = AnnotationUtil.findAnnotation(producer, "javax.enterprise.inject.Typed");
        if (psiAnnotation != null) {
            // The true argument asks AnnotationUtil to search the member's hierarchy as well, so
            // @Produces found there also counts.
            if (AnnotationUtil.isAnnotated(producer, "javax.enterprise.inject.Produces", true)) {
                checkTypeCorrespondToBeanType(producer, type, holder, psiAnnotation);
            } else {
                holder.registerProblem(psiAnnotation, CdiInspectionBundle.message("CdiTypedAnnotationInspection.non.producer"));
            }
        }
    }

    private static void checkTypeCorrespondToBeanType(PsiModifierListOwner psiModifierListOwner, PsiType type, ProblemsHolder holder, PsiAnnotation psiAnnotation) {
        // flag starts true and drops to false at the first listed class the type cannot be
        // assigned to; the loop then stops, so at most one problem is registered per @Typed. For
        // example, a bean of type ArrayList with @Typed({List.class, Map.class}) passes List,
        // fails at Map and is reported once.
        boolean flag = true;
        final List<AnnotationGenericValue<PsiClass>> psiElements = AnnotationModelUtil.getPsiClassArrayValue(psiAnnotation, "value");
        for (AnnotationGenericValue<PsiClass> genericValue : psiElements) {
            PsiClass value = genericValue.getValue();
            // A value that does not resolve to a class is skipped rather than reported, so @Typed
            // with only unresolved entries, or with an empty array, raises nothing.
            if (value != null) {
                PsiClassType psiClassType = JavaPsiFacade.getElementFactory(value.getProject()).createType(value);
                // The listed class must be able to hold the bean type, meaning it is the type
                // itself or one of its supertypes.
                if (!psiClassType.isAssignableFrom(type))  {
                    flag = false;
                    break;
                }
            }
        }
        if (!flag) {
            holder.registerProblem(psiAnnotation, CdiInspectionBundle.message("CdiTypedAnnotationInspection.incorrect.bean.type"));
        }
    }

    @NotNull
    public HighlightDisplayLevel getDefaultLevel() {
        return HighlightDisplayLevel.ERROR;
    }

    @Nls
    @NotNull
    public String getDisplayName() {
        return CdiInspectionBundle.message("inspection.name.typed.annotation");
    }

    @NotNull
    public String getShortName() {
        return "CdiTypedAnnotationInspection";
    }
}
