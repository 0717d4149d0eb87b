/*
 * Checks the CDI scope declared on EJB classes: @Singleton beans must be ApplicationScoped or
 * Dependent, and stateless session beans must be Dependent. checkClass runs the singleton check
 * and then the stateless check, and both may report on the same class. Each check reads the scope
 * through isBeanOfScopeType, which builds a new bean descriptor on every call. Singleton problems
 * are placed on the @Singleton annotation, and stateless problems on the class name.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.manager.CdiDescriptorsFactory;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.javaee.ejb.EjbHelper;
import com.intellij.javaee.ejb.role.EjbClassRole;
import com.intellij.javaee.model.common.ejb.EnterpriseBean;
import com.intellij.javaee.model.common.ejb.SessionBean;
import com.intellij.javaee.model.enums.SessionType;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiIdentifier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CdiScopeInspection extends CdiBaseInspection {

    @Override
    protected void checkClass(final PsiClass psiClass, final ProblemsHolder holder, @NotNull final Module module) {

        checkSingletonBeanScopes(psiClass, holder);
        checkStatelessSessionBeanScope(psiClass, holder);
    }

    private static void checkStatelessSessionBeanScope(final PsiClass aClass, final ProblemsHolder holder) {

        // Only Dependent is allowed here, so a stateless bean with no resolved scope is also
        // reported.
        if (isSessionStatelessBean(aClass) && !isBeanOfScopeType(aClass, "javax.enterprise.context.Dependent")) {
            final PsiIdentifier nameIdentifier = aClass.getNameIdentifier();
            if (nameIdentifier != null) {
                holder.registerProblem(nameIdentifier, CdiInspectionBundle.message("CdiScopeInspection.session.stateless.bean.incorrect.scopes"));
            }
        }
    }

    private static boolean isSessionStatelessBean(@NotNull final PsiClass aClass) {

        // The first role whose bean is a SessionBean decides the answer, and roles for other bean
        // kinds are skipped; a class with no session role yields false.
        for (final EjbClassRole role : EjbHelper.getEjbHelper().getEjbRoles(aClass)) {
            final EnterpriseBean bean = role.getEnterpriseBean();
            if (bean instanceof SessionBean) {
                // equals on the constant means a missing session-type value gives false rather
                // than throwing.
                return SessionType.STATELESS.equals(((SessionBean) bean).getSessionType().getValue());
            }
        }

        return false;
    }

    private static void checkSingletonBeanScopes(final PsiClass psiClass, final ProblemsHolder holder) {

        final PsiAnnotation singletonAnno = AnnotationUtil.findAnnotation(psiClass, "javax.ejb.Singleton");
        // For example, @Singleton with @RequestScoped is reported, while @Singleton with
        // @ApplicationScoped is not.
        if (singletonAnno != null &&
            !isBeanOfScopeType(psiClass, "javax.enterprise.context.ApplicationScoped", "javax.enterprise.context.Dependent")) {

            holder.registerProblem(singletonAnno, CdiInspectionBundle.message("CdiScopeInspection.singleton.bean.incorrect.scopes"));
        }
    }

    /**
     * Matches the resolved scope's qualified name exactly against any of the given names; a null
     * scope matches none, so the bean is treated as having a wrong scope.
     */
    private static boolean isBeanOfScopeType(final PsiClass psiClass, final String... qualifiedNames) {

        final PsiClass type = CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass).getScopeType();
        if (type != null) {
            final String qualifiedName = type.getQualifiedName();
            for (String name : qualifiedNames) {
                if (name.equals(qualifiedName)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Nls
    @NotNull
    public String getDisplayName() {
        return CdiInspectionBundle.message("inspection.name.bean.scope.inconsystency");
    }

    @NonNls
    @NotNull
    public String getShortName() {
        return "CdiScopeInspection";
    }

    @NotNull
    public HighlightDisplayLevel getDefaultLevel() {
        return HighlightDisplayLevel.WARNING;
    }
}
