/*
 * Inspects a CDI beans XML descriptor and reports problems on its elements. checkFileElement takes
 * the root Beans element and first checks each Alternatives section. It then checks that every
 * decorator and interceptor class entry carries its annotation, and finally runs the base
 * inspection's own checks. Alternative class entries and stereotype entries are grouped by
 * resolved class in a MultiMap, so that every entry of a class listed twice gets flagged. A class
 * entry missing its required annotation gets a quick fix that adds the annotation to the class.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.model.xml.AlternativeClass;
import com.intellij.cdi.model.xml.Alternatives;
import com.intellij.cdi.model.xml.Beans;
import com.intellij.cdi.model.xml.DecoratorClass;
import com.intellij.cdi.model.xml.Decorators;
import com.intellij.cdi.model.xml.InterceptorClass;
import com.intellij.cdi.model.xml.Interceptors;
import com.intellij.cdi.model.xml.StereotypeClass;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiModifierList;
import com.intellij.util.containers.MultiMap;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.highlighting.BasicDomElementsInspection;
import com.intellij.util.xml.highlighting.DomElementAnnotationHolder;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiDomBeansInspection extends BasicDomElementsInspection<Beans> {

    /**
     * Passing Beans.class makes the base inspection apply only to DOM files whose root element is
     * Beans.
     */
    public CdiDomBeansInspection() {
        super(Beans.class);
    }

    @Override
    public void checkFileElement(DomFileElement<Beans> domFileElement,
                                 DomElementAnnotationHolder holder) {
        final Beans beans = domFileElement.getRootElement();

        // Alternatives need the file's module for the veto and stereotype checks, so they go
        // through a separate helper, while decorators and interceptors only need an annotation
        // lookup.
        checkAlternatives(domFileElement, holder, beans);

        for (Decorators decorators: beans.getDecoratorses()) {
            for (DecoratorClass psiClass: decorators.getClasses()) {
                // Uses the string form of checkAnnotatedClass, which looks for the annotation on
                // the class and its hierarchy.
                checkAnnotatedClass(psiClass, holder, "javax.decorator.Decorator");
            }
        }
        for (Interceptors interceptors: beans.getInterceptorses()) {
            for (InterceptorClass psiClass: interceptors.getClasses()) {
                checkAnnotatedClass(psiClass, holder, "javax.interceptor.Interceptor");
            }
        }

        // The base class's generic element checks still run on the same file, in addition to the
        // CDI-specific ones above.
        super.checkFileElement(domFileElement, holder);
    }

    private static void checkAlternatives(final DomFileElement<Beans> domFileElement,
                                          final DomElementAnnotationHolder holder,
                                          final Beans beans) {

        // The module may be null. In that case vetoed classes are not reported and
        // checkStereotypes returns at once, but the annotation and duplicate checks on alternative
        // classes still run.
        final Module module = domFileElement.getModule();
        for (Alternatives alternatives: beans.getAlternativeses()) {
            checkAlternativeClasses(holder, module, alternatives);
            checkStereotypes(holder, module, alternatives);
        }
    }

    private static void checkAlternativeClasses(final DomElementAnnotationHolder holder, final Module module, final Alternatives alternatives) {
        // Groups entries by resolved class. For example, if class A appears in three class
        // entries, A maps to all three entries, and each of them is flagged below.
        MultiMap<PsiClass, AlternativeClass> duplicatedMap = new MultiMap<PsiClass, AlternativeClass>();
        for (AlternativeClass alternativeClass: alternatives.getClasses()) {
            final PsiClass aClass = alternativeClass.getValue();
            // Unresolved entries are not grouped and not checked for veto, and checkAnnotatedClass
            // ignores them as well.
            if (aClass != null) {
                duplicatedMap.putValue(aClass, alternativeClass);
                if (module != null && CdiInjectionUtils.isVetoedClass(module, aClass)) {
                    holder.createProblem(alternativeClass, CdiInspectionBundle.message("alternative.bean.should.not.be.vetoed"));
                }

            }

            // The presence check uses CdiCommonUtils.isAlternative rather than a plain annotation
            // lookup, while the quick fix still adds javax.enterprise.inject.Alternative.
            checkAnnotatedClass(alternativeClass, holder,
                    candidate -> CdiCommonUtils.isAlternative(candidate), "javax.enterprise.inject.Alternative");

        }
        for (Map.Entry<PsiClass, Collection<AlternativeClass>> entry: duplicatedMap.entrySet()) {
            Collection<AlternativeClass> duplicated = entry.getValue();
            // Only classes listed more than once are reported, and every one of their entries gets
            // the problem, including the first.
            if (duplicated.size() > 1) {
                for (AlternativeClass alternative : duplicated) {
                    holder.createProblem(alternative, CdiInspectionBundle.message("CdiDomBeansInspection.duplicated.alternative.classes"));
                }
            }
        }
    }

    private static void checkStereotypes(@NotNull final DomElementAnnotationHolder holder,
                                         @Nullable final Module module,
                                         @NotNull final Alternatives alternatives) {

        // Without a module, the alternative stereotype annotations cannot be looked up, so no
        // stereotype check runs, not even the duplicate check.
        if (module == null) return;

        // Computed once per Alternatives section, before its stereotypes are walked.
        final Collection<PsiClass> stereotypeAnnotationClasses = CdiCommonUtils.getAlternativeStereotypeAnnotationClasses(module);

        final MultiMap<PsiClass, StereotypeClass> duplicatedStereotypeMap = new MultiMap<PsiClass, StereotypeClass>();
        for (StereotypeClass stereotypeClass: alternatives.getStereotypes()) {

            final PsiClass psiClass = stereotypeClass.getValue();
            if (psiClass != null) {
                duplicatedStereotypeMap.putValue(psiClass, stereotypeClass);
            }

            // A resolved stereotype must be one of the module's alternative stereotype annotation
            // classes. Unresolved entries are skipped, just as in the grouping above.
            if (psiClass != null && !stereotypeAnnotationClasses.contains(psiClass)) {
                holder.createProblem(stereotypeClass, CdiInspectionBundle.message("CdiDomBeansInspection.class.must.be",
                        "@Alternative stereotype annotation"));
            }
        }

        for (Map.Entry<PsiClass, Collection<StereotypeClass>> entry: duplicatedStereotypeMap.entrySet()) {
            Collection<StereotypeClass> duplicated = entry.getValue();
            // Uses the same rule as for alternative classes: all entries of a stereotype listed
            // two or more times are flagged.
            if (duplicated.size() > 1) {
                for (StereotypeClass stereotypeClass: duplicated) {
                    holder.createProblem(stereotypeClass, CdiInspectionBundle.message("CdiDomBeansInspection.duplicated.stereotype.classes"));
                }
            }
        }
    }

    /**
     * Treats the class as valid when the named annotation is found on it or anywhere in its
     * hierarchy.
     */
    private static void checkAnnotatedClass(@NotNull final GenericDomValue<PsiClass> aClass,
                                            @NotNull final DomElementAnnotationHolder holder,
                                            @NotNull final String annotation) {

        checkAnnotatedClass(aClass, holder,
                candidate -> AnnotationUtil.isAnnotated(candidate, annotation, AnnotationUtil.CHECK_HIERARCHY), annotation);
    }

    /**
     * Reports a resolved class that fails annoCondition. The message and the fix name use the
     * short name, so "javax.decorator.Decorator" becomes "Decorator".
     */
    private static void checkAnnotatedClass(@NotNull final GenericDomValue<PsiClass> aClass,
                                            @NotNull final DomElementAnnotationHolder holder,
                                            @NotNull final Condition<PsiClass> annoCondition,
                                            @NotNull final String annotation) {
        final PsiClass psiClass = aClass.getValue();
        if (psiClass != null && !annoCondition.value(psiClass)) {
            holder.createProblem(aClass, CdiInspectionBundle.message("CdiDomBeansInspection.class.must.be", StringUtil.getShortName(annotation)),
                    new LocalQuickFix() {
                @NotNull
                public String getName() {
                    return CdiInspectionBundle.message("CdiDomBeansInspection.add.annotation", StringUtil.getShortName(annotation));
                }

                @NotNull
                public String getFamilyName() {
                    return "CDI Quick Fixes";
                }

                // Adds the fully qualified annotation to the class captured when the problem was
                // reported. If that class has no modifier list, the fix does nothing.
                public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
                    final PsiModifierList list = psiClass.getModifierList();
                    if (list != null) {
                        list.addAnnotation(annotation);
                    }
                }
            });
        }
    }
}
