/*
 * Reports CDI scope rules for EJB session beans: a stateless session bean must resolve to the
 * @Dependent scope, and a class carrying @Singleton must resolve to @ApplicationScoped or
 * @Dependent. Each check decides whether its rule applies, then asks the CDI bean descriptor for
 * the bean's effective scope and compares names. A failed check registers one problem.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.manager.CdiDescriptorsFactory;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.javaee.ejb.EjbHelper;
import com.intellij.javaee.ejb.model.EjbAnnotationConstants;
import com.intellij.javaee.ejb.model.EnterpriseBean;
import com.intellij.javaee.ejb.model.SessionBean;
import com.intellij.javaee.ejb.model.common.enums.SessionType;
import com.intellij.javaee.ejb.role.EjbClassRole;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;

import java.util.Arrays;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Checks bean scopes:
 * <ul>
 * <li>a stateless session bean must have no scope other than @Dependent</li>
 * <li>a singleton bean must have the @ApplicationScoped or @Dependent scope</li>
 * </ul>
 */
public final class CdiScopeInspection extends CdiBaseInspection {

    @Override
    protected void checkClass(@NotNull final PsiClass psiClass,
                              @NotNull final ProblemsHolder holder,
                              @NotNull final Module module) {
        // The two checks are independent and neither returns early, so one class can collect a
        // problem from each.
        checkSingletonBeanScopes(psiClass, holder);
        checkStatelessSessionBeanScope(psiClass, holder);
    }

    private static void checkStatelessSessionBeanScope(final PsiClass aClass, final ProblemsHolder holder) {
        if (isSessionStatelessBean(aClass)) {
            // A bean whose descriptor reports no scope type at all also fails here, because
            // isBeanOfScopeType returns false for a null scope.
            if (!isBeanOfScopeType(aClass, CdiAnnoConstants.DEPENDENT_ANNOTATION.fqn(aClass))) {
                // The problem is anchored on the class's identifying element, unlike the singleton
                // problem, which is anchored on the @Singleton annotation.
                registerProblem(holder, getIdentifyingElement(aClass), CdiInspectionBundle.message("CdiScopeInspection.session.stateless.bean.incorrect.scopes"));
            }
        }
    }

    private static boolean isSessionStatelessBean(@NotNull PsiClass aClass) {
        // When the EJB helper is available, the EJB model roles decide. Otherwise the method falls
        // back to looking for a stateless annotation on the class.
        final EjbHelper ejbHelper = EjbHelper.getEjbHelper();
        if (ejbHelper != null) {
            final Collection<EjbClassRole> roles = ejbHelper.getEjbRoles(aClass);
            for (EjbClassRole role : roles) {
                final EnterpriseBean bean = role.getEnterpriseBean();
                if (bean instanceof SessionBean) {
                    // The first role that yields a session bean settles the answer, so any later
                    // roles are not examined.
                    return SessionType.STATELESS.equals(((SessionBean) bean).getSessionType().getValue());
                }
            }
            // Reached when there are no roles or none of them is a session bean, for example a
            // plain class.
            return false;
        } else {
            // CHECK_TYPE lets an annotation count when it is declared on the class's type as well
            // as directly.
            return AnnotationUtil.isAnnotated(aClass, Arrays.asList(EjbAnnotationConstants.STATELESS_ANNO.all()), AnnotationUtil.CHECK_TYPE);
        }
    }

    private static void checkSingletonBeanScopes(final PsiClass psiClass, final ProblemsHolder holder) {
        // Singleton detection uses the annotation only. It does not use the EJB model, so a
        // singleton declared only in a deployment descriptor is not checked here.
        final PsiAnnotation singletonAnno = AnnotationUtil.findAnnotation(psiClass, EjbAnnotationConstants.SINGLETON_ANNO.fqn(psiClass));
        if (singletonAnno != null) {
            if (!isBeanOfScopeType(psiClass, CdiAnnoConstants.APPLICATION_SCOPED_ANNOTATION.fqn(psiClass), CdiAnnoConstants.DEPENDENT_ANNOTATION.fqn(psiClass))) {
                registerProblem(holder, getIdentifyingElement(singletonAnno), CdiInspectionBundle.message("CdiScopeInspection.singleton.bean.incorrect.scopes"));
            }
        }
    }

    private static boolean isBeanOfScopeType(final PsiClass psiClass, final String... scopeTypes) {
        // The scope comes from the bean descriptor, not from annotations on the class, so a scope
        // inherited or contributed through a stereotype is taken into account.
        final PsiClass type = CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass).getScopeType();
        if (type != null) {
            final String qualifiedName = type.getQualifiedName();
            for (String scopeType : scopeTypes) {
                // Each allowed fully qualified name is compared with the resolved scope's name.
                // For example, with ApplicationScoped and Dependent allowed, a bean resolving to
                // Dependent matches on the second entry.
                if (scopeType.equals(qualifiedName)) {
                    return true;
                }
            }
        }
        // Also the result for an empty scopeTypes list or a scope class with no qualified name.
        return false;
    }
}
