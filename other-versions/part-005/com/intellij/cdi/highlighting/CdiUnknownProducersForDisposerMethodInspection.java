/*
 * Inspects managed beans for disposer parameters whose type matches no producer bean. Each
 * disposer method's @Disposes parameters are collected, and the beans injectable for each
 * parameter's type are filtered down to producer descriptors. An empty result raises a problem on
 * that parameter's @Disposes annotation. Problems are shown at warning level by default.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.ManagedBeanDescriptor;
import com.intellij.cdi.beans.ProducerBeanDescriptor;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

/**
 * Reports @Disposes parameters of disposer methods that have no corresponding producer.
 */
public class CdiUnknownProducersForDisposerMethodInspection extends CdiBaseInspection {

	@Override
	protected void checkManagedBean(ManagedBeanDescriptor managedBeanDescriptor, ProblemsHolder problemsHolder) {
		List<PsiMethod> disposerMethods = CdiCommonUtils.getDisposerMethods(managedBeanDescriptor.getAnnotatedItem());
		for (PsiMethod method : disposerMethods) {
			Set<PsiParameter> parameters = getDisposeParameters(method);
			for (PsiParameter psiParameter : parameters) {
				Set<CdiBeanDescriptor> producers = getProducerDescriptors(psiParameter);
				// One or more producers of any kind suppress the report, and zero producers
				// trigger it.
				if (producers.size() == 0) {
					// The annotation is fetched again only to anchor the problem. If it cannot be
					// found, nothing is reported for this parameter.
					PsiAnnotation disposesAnnotation = AnnotationUtil
							.findAnnotation(psiParameter, "javax.enterprise.inject.Disposes");
					if (disposesAnnotation != null) {
						problemsHolder.registerProblem(disposesAnnotation,
								CdiInspectionBundle.message("CdiUnknownProducersForDisposerMethodInspection.cannot.find.corresponding.producers")
						);
					}
				}
			}
		}
	}

	/**
	 * Keeps only ProducerBeanDescriptor instances from the injectable beans of the parameter's
	 * type. For example, one managed bean plus one producer yields a set of one. Because it is
	 * public and static, it can be called outside this inspection.
	 */
	@NotNull
	public static Set<CdiBeanDescriptor> getProducerDescriptors(@NotNull final PsiParameter psiParameter) {
		Set<CdiBeanDescriptor> beanDescriptors = CdiInjectionUtils.getInjectedBeans(psiParameter, psiParameter.getType(), true, true, true);
		return beanDescriptors.stream().filter(descriptor -> descriptor instanceof ProducerBeanDescriptor).collect(Collectors.toSet());
	}

	private static Set<PsiParameter> getDisposeParameters(@NotNull final PsiMethod method) {
		// A HashSet gives no iteration order, so problems for several @Disposes parameters of one
		// method may be registered in any order.
		Set<PsiParameter> parameters = new HashSet<PsiParameter>();

		for (PsiParameter p : method.getParameterList().getParameters()) {
			// Only parameters annotated with Disposes are kept, and other parameters of the
			// disposer method are ignored.
			if (AnnotationUtil.isAnnotated(p, "javax.enterprise.inject.Disposes", 0)) {
				parameters.add(p);
			}
		}
		return parameters;
	}

	@Nls
	@NotNull
	public String getDisplayName() {
		// Display name is read from the inspection bundle, not hard-coded.
		return CdiInspectionBundle.message("inspection.name.disposer.method.to.produces.errors");
	}

	@NotNull
	public HighlightDisplayLevel getDefaultLevel() {
		return HighlightDisplayLevel.WARNING;
	}

}
