/*
 * Reports CDI injection points whose type resolves to no bean or to more than one bean, and flags
 * @New used together with qualifiers other than @Named. checkClass takes the injection points
 * returned for a class and keeps only those whose nearest enclosing class is that same class. It
 * then runs the dependency check and the @New check on each kept point, and all problems go to the
 * shared ProblemsHolder. The dependency check skips several kinds of point before resolving beans:
 * Event types, unqualified InjectionPoint, built-in classes, Instance subtypes and @Delegate
 * points.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.manager.CdiManager;
import com.intellij.cdi.resources.CdiInspectionBundle;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CdiInjectionPointsInspection extends CdiBaseInspection {

    @Override
    protected void checkClass(final PsiClass psiClass, final ProblemsHolder holder, @NotNull final Module module) {

        final Set<InjectionPointDescriptor> injectionPoints = CdiInjectionUtils.getInjectionPoints(psiClass);
        for (InjectionPointDescriptor injectionPoint : injectionPoints) {
            // Points owned by another class, such as a nested class, are skipped here, so each
            // point is checked only when its own enclosing class is checked.
            if (isInjectionPointDefinedInClass(psiClass, injectionPoint)) {
                checkInjectionPointAmbiguousDependency(psiClass, injectionPoint, holder);
                checkNewAnnotationInjectionPoint(injectionPoint, holder);
            }
        }
    }

    private static boolean isInjectionPointDefinedInClass(@NotNull final PsiClass psiClass,
                                                          @NotNull final InjectionPointDescriptor ip) {

        final PsiModifierListOwner owner = ip.getOwner();
        // getParentOfType walks up from the field, method or parameter to the nearest enclosing
        // PsiClass; a null owner or a top-level result of null makes equals return false.
        final PsiClass ipClass = PsiTreeUtil.getParentOfType(owner, PsiClass.class);
        return psiClass.equals(ipClass);
    }

    private static void checkNewAnnotationInjectionPoint(final InjectionPointDescriptor injectionPoint, final ProblemsHolder holder) {

        // Only points that carry @New are examined at all.
        final PsiAnnotation newAnnotation = AnnotationUtil.findAnnotation(injectionPoint.getOwner(), "javax.enterprise.inject.New");
        if (newAnnotation != null) {
            // The first qualifier that is neither @Named nor @New raises one problem on the @New
            // annotation, and break keeps it to one per point: @New @Default is reported, while
            // @New @Named is not.
            for (PsiAnnotation psiAnnotation : injectionPoint.getQualifierAnnotations()) {
                final String s = psiAnnotation.getQualifiedName();
                if (!"javax.inject.Named".equals(s) && !"javax.enterprise.inject.New".equals(s)) {
                    holder.registerProblem(newAnnotation, CdiInspectionBundle.message("CdiInspectionPointsInspection.new.annotion.with.other.qualifiers"));
                    break;
                }
            }
        }
    }

    private static void checkInjectionPointAmbiguousDependency(@NotNull final PsiClass psiClass, @NotNull final InjectionPointDescriptor injectionPoint, final ProblemsHolder holder) {

        final PsiType type = injectionPoint.getType();

        if (type != null) {
            final String typeCanonicalText = type.getCanonicalText();

            // startsWith also matches generic forms such as Event<Foo>, while InjectionPoint is
            // exempt only when it carries no qualifier annotations.
            if (typeCanonicalText.startsWith("javax.enterprise.event.Event") ||
                (typeCanonicalText.startsWith("javax.enterprise.inject.spi.InjectionPoint") && injectionPoint.getQualifierAnnotations().length == 0)) {
                
                return;
            }

            // Built-in classes must match the canonical text exactly, so a parameterized form of
            // one of them does not hit this exemption.
            for (String className : CdiManager.BUILD_IN_CLASSES) {
                if (typeCanonicalText.equals(className)) {
                    return;
                }
            }
        }

        // This exemption is also reached when the point's type is null, since the type-based
        // checks above are skipped in that case.
        if (InheritanceUtil.isInheritor(type, "javax.enterprise.inject.Instance")) {
            return;
        }

        PsiElement ipElement = injectionPoint.getOwner();
        if (AnnotationUtil.isAnnotated((PsiModifierListOwner) ipElement, "javax.decorator.Delegate", true)) {
            // decorator delegates are not checked
            return;
        }

        final Set<CdiBeanDescriptor> injectedBeans = CdiInjectionUtils.getInjectedBeans(injectionPoint);

        // Variables are highlighted on their name rather than the whole declaration; other owners,
        // such as methods, are highlighted as a whole.
        if (ipElement instanceof PsiVariable) {
            ipElement = ((PsiVariable) ipElement).getNameIdentifier();
        }

        if (ipElement == null) {
            return;
        }

        // Exactly one matching bean is the only accepted outcome: zero beans is reported as
        // unsatisfied and two or more as ambiguous.
        if (injectedBeans.size() == 0) {
            holder.registerProblem(ipElement, CdiInspectionBundle.message("CdiInspectionPointsInspection.unsatisfied.dependency"));
        } else if (injectedBeans.size() > 1) {
            holder.registerProblem(ipElement, CdiInspectionBundle.message("CdiInspectionPointsInspection.ambiguous.dependency"));
        }
    }

    /**
     * Display name and short name identify the inspection, and its findings default to warning
     * level.
     */
    @Nls
    @NotNull
    public String getDisplayName() {
        return CdiInspectionBundle.message("inspection.name.ambiguous.dependencies");
    }

    @NonNls
    @NotNull
    public String getShortName() {
        return "CdiInjectionPointsInspection";
    }

    @NotNull
    public HighlightDisplayLevel getDefaultLevel() {
        return HighlightDisplayLevel.WARNING;
    }
}
