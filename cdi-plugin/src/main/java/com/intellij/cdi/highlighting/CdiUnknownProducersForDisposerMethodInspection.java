/*
 * Checks each disposer method of a managed bean class and reports any @Disposes parameter whose
 * type matches no producer bean. checkManagedBean goes through the disposer methods and uses
 * getDisposeParameters to pick out the annotated parameters. For each one, getProducerDescriptors
 * looks up the injectable beans for the parameter's type and keeps only the producers. When that
 * set is empty, the problem is reported on the @Disposes annotation itself.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.ManagedBeanDescriptor;
import com.intellij.cdi.beans.ProducerBeanDescriptor;
import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

/**
 * Reports disposed parameters of disposer methods that have no corresponding producers.
 */
public final class CdiUnknownProducersForDisposerMethodInspection extends CdiBeanDescriptorInspection {

    @Override
    protected void checkManagedBean(final ManagedBeanDescriptor descriptor, final ProblemsHolder holder) {
        final PsiClass psiClass = descriptor.getAnnotatedItem();
        // fqn is given the class, so the annotation name is resolved in that class's context. It
        // is computed once and reused for every disposer method of the class.
        final String disposesAnno = CdiAnnoConstants.DISPOSES_ANNOTATION.fqn(psiClass);

        for (PsiMethod method: CdiCommonUtils.getDisposerMethods(psiClass)) {
            /*
             * For a disposer method, its "disposed" parameter is the disposer method parameter annotated @Disposes.
             * At least one producer must match the declared type of the disposed parameter.
             */

            for (final PsiParameter psiParameter: getDisposeParameters(method)) {
                // A non-empty set means at least one producer matches, so the parameter is fine.
                final Set<CdiBeanDescriptor<?>> descriptors = getProducerDescriptors(psiParameter);

                if (!descriptors.isEmpty()) {
                    continue;
                }
                // The annotation is looked up again only so it can be highlighted. If the lookup
                // returns null, nothing is reported for this parameter.
                final PsiAnnotation annotation = AnnotationUtil.findAnnotation(psiParameter, disposesAnno);
                if (annotation != null) {
                    final String message =  CdiInspectionBundle.message("CdiUnknownProducersForDisposerMethodInspection.cannot.find.corresponding.producers");
                    registerProblem(holder, getIdentifyingElement(annotation), message);
                }
            }
        }
    }

    /**
     * Returns producer descriptor for the parameter.
     * @return the set of producer descriptor for the parameter.
     */
    @NotNull
    public static Set<CdiBeanDescriptor<?>> getProducerDescriptors(@NotNull final PsiParameter psiParameter) {
        final PsiType psiType = psiParameter.getType();
        // The lookup may also return managed beans and other non-producer descriptors, which the
        // filter below removes.
        final Collection<CdiBeanDescriptor<?>> beans = CdiInjectionUtils.getInjectedBeans(psiParameter, psiType, true, true, true);

        // Because the results are collected into a set, duplicate descriptors collapse into one.
        // The set is empty when only non-producer beans match, or when nothing matches at all.
        return beans.stream().filter(o -> o instanceof ProducerBeanDescriptor).collect(Collectors.toSet());
    }

    /**
     * Returns all method parameters annotated with {@code @Disposes} annotation.
     */
    private static Set<PsiParameter> getDisposeParameters(@NotNull final PsiMethod method) {
        // A HashSet does not keep declaration order, so parameters with several @Disposes may be
        // reported in any order.
        final Set<PsiParameter> disposedParameters = new HashSet<>();
        for (PsiParameter psiParameter: method.getParameterList().getParameters()) {
            // The flags argument is 0 rather than CHECK_HIERARCHY, as used elsewhere, so only the
            // parameter's own annotations are checked.
            if (AnnotationUtil.isAnnotated(psiParameter, CdiAnnoConstants.DISPOSES_ANNOTATION.fqn(method), 0)) {
                disposedParameters.add(psiParameter);
            }
        }
        return disposedParameters;
    }

}
