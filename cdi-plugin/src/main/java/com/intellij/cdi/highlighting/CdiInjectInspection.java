/*
 * Checks the injection points of a managed bean against CDI rules. checkManagedBean makes three
 * independent passes over the bean descriptor: injected constructors, injected methods and
 * injected fields. Each rule that is broken registers its own problem, so one member can collect
 * several. Problems are anchored on name identifiers, or on the @Inject annotation for
 * constructors, and the inspection defaults to error severity.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.beans.ManagedBeanDescriptor;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiParameter;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CdiInjectInspection extends CdiBaseInspection {

    protected void checkManagedBean(final ManagedBeanDescriptor descriptor, final ProblemsHolder holder) {
        checkInjectedConstructor(descriptor, holder);
        checkInjectedMethods(descriptor, holder);
        checkInjectedFields(descriptor, holder);
    }

    /**
     * Each injected method gets all four checks, and none of them stops the others.
     */
    private static void checkInjectedMethods(final ManagedBeanDescriptor descriptor, final ProblemsHolder holder) {
        final List<PsiMethod> methods = descriptor.getInjectedMethods();
        for (PsiMethod method : methods) {
            checkNonStatic(method, holder);
            checkNonAbstract(method, holder);
            checkWrongAnnotations(method, holder);
            checkWrongAnnotatedParameters(method, holder);
        }
    }

    /**
     * Each parameter is tested against three annotations. The message key mentions disposes, but
     * it is formatted with whichever annotation matched.
     */
    private static void checkWrongAnnotatedParameters(final PsiMethod method, final ProblemsHolder holder) {
        for (PsiParameter parameter : method.getParameterList().getParameters()) {
            checkWrongAnnotatedParameter(method, holder, "javax.enterprise.inject.Disposes", parameter);
            checkWrongAnnotatedParameter(method, holder, "javax.enterprise.event.Observes", parameter);
            checkWrongAnnotatedParameter(method, holder, "javax.enterprise.event.ObservesAsync", parameter);
        }
    }

    private static void checkWrongAnnotatedParameter(final PsiMethod method, final ProblemsHolder holder, final String anno, final PsiParameter parameter) {
        // Flag 0 counts only annotations written directly on the parameter, without a hierarchy
        // search.
        if (AnnotationUtil.isAnnotated(parameter, anno, 0)) {
            // The problem is anchored on the method name, so a method with two such parameters
            // gets two problems at the same place.
            holder.registerProblem(method.getNameIdentifier(), CdiInspectionBundle.message("CdiInjectInspection.injected.with.disposes.parameters", anno));
        }
    }

    private static void checkNonStatic(final PsiMethod method, final ProblemsHolder holder) {
        if (method.getModifierList().hasModifierProperty(PsiModifier.STATIC)) {
            holder.registerProblem(method.getNameIdentifier(), CdiInspectionBundle.message("CdiInjectInspection.injected.method.cannot.be.static"));
        }
    }

    private static void checkNonAbstract(final PsiMethod method, final ProblemsHolder holder) {
        if (method.getModifierList().hasModifierProperty(PsiModifier.ABSTRACT)) {
            holder.registerProblem(method.getNameIdentifier(), CdiInspectionBundle.message("CdiInjectInspection.injected.method.cannot.be.abstract"));
        }
    }

    private static void checkWrongAnnotations(final PsiMethod method, final ProblemsHolder holder) {
        // @Produces is the only annotation treated as wrong on an injected method, and it is
        // searched through the method hierarchy.
        checkWrongAnnotation(method, "javax.enterprise.inject.Produces", holder);
    }

    private static void checkWrongAnnotation(final PsiMethod method, final String annotation, final ProblemsHolder holder) {
        if (AnnotationUtil.isAnnotated(method, annotation, AnnotationUtil.CHECK_HIERARCHY)) {
            holder.registerProblem(method.getNameIdentifier(), CdiInspectionBundle.message("CdiInjectInspection.wrong.injected.method.annotation", annotation));
        }
    }

    private static void checkInjectedConstructor(final ManagedBeanDescriptor descriptor, final ProblemsHolder holder) {
        final List<PsiMethod> methods = descriptor.getInjectedConstructors();
        // A single injected constructor is allowed. With two, each of them is flagged with the
        // count 2 in its message.
        if (methods.size() > 1) {
            for (PsiMethod method : methods) {
                final PsiAnnotation annotation = AnnotationUtil.findAnnotation(method, new String[]{"javax.inject.Inject"});
                // Relies on every injected constructor from the descriptor carrying @Inject
                // directly, because that annotation is the anchor for the problem.
                assert annotation != null;
                holder.registerProblem(annotation, CdiInspectionBundle.message("CdiInjectInspection.more.than.one.injected.constructor", methods.size()));
            }
        }
    }

    private static void checkInjectedFields(final ManagedBeanDescriptor descriptor, final ProblemsHolder holder) {
        final List<PsiField> injectedFields = descriptor.getInjectedFields();
        for (PsiField field: injectedFields)  {
            final PsiModifierList modifierList = field.getModifierList();
            // A field without a modifier list is skipped entirely, including the @Produces check.
            if (modifierList == null) continue;

            // The static and final checks are independent, so a static final field gets two
            // problems.
            if (modifierList.hasModifierProperty(PsiModifier.STATIC)) {
                holder.registerProblem(field.getNameIdentifier(), CdiInspectionBundle.message("CdiInjectionInspection.field.cannot.be.static"));
            }

            if (modifierList.hasModifierProperty(PsiModifier.FINAL)) {
                holder.registerProblem(field.getNameIdentifier(),
                        CdiInspectionBundle.message("CdiInjectionInspection.field.cannot.be.final"));
            }

            // Like the parameter check, flag 0 looks only at annotations written directly on the
            // field.
            if (AnnotationUtil.isAnnotated(field, "javax.enterprise.inject.Produces", 0)) {
                holder.registerProblem(field.getNameIdentifier(), CdiInspectionBundle.message("CdiInjectInspection.field.cannot.be.annotated.produces"));
            }

        }
    }

    @Nls
    @NotNull
    public String getDisplayName() {
        return CdiInspectionBundle.message("inspection.name.injected.errors");
    }

    @NonNls
    @NotNull
    public String getShortName() {
        return "CdiInjectInspection";
    }

    @NotNull
    public HighlightDisplayLevel getDefaultLevel() {
        return HighlightDisplayLevel.ERROR;
    }
}
