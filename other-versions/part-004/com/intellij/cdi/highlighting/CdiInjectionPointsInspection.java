/*
 * Inspects a class's CDI injection points and reports unsatisfied or ambiguous dependencies and
 * the New qualifier combined with other qualifiers. checkClass asks CdiInjectionUtils for the
 * class's injection points, keeps only those whose owner's nearest enclosing class is the
 * inspected class, then runs the dependency check and the New check on each. The dependency check
 * first skips Event, unqualified InjectionPoint, the listed built-in types and Delegate points,
 * then counts the beans that match the point. Problems are shown as warnings by default.
 */
package com.intellij.cdi.highlighting;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.InjectionPointDescriptor;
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
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * CDI-specific inspection checking injection points
 * <p/>
 * Class fields or methods with {@code @Inject} annotation
 */
public class CdiInjectionPointsInspection extends CdiBaseInspection {

    /**
     * Types matched by exact canonical text, so only these raw names are skipped as
     * container-provided beans.
     */
    private static List<String> BUILD_IN_CLASSES = Arrays.asList("javax.enterprise.inject.spi.BeanManager",
            "javax.servlet.http.HttpServletRequest",
            "javax.servlet.http.HttpSession",
            "javax.jms.JMSContext",
            "javax.batch.runtime.context.JobContext",
            "javax.batch.runtime.context.StepContext",
            "java.security.Principal",
            "javax.servlet.ServletContext",
            "javax.transaction.UserTransaction",
            "javax.validation.ValidatorFactory",
            "javax.validation.Validator",
            "javax.faces.flow.builder.FlowBuilder");

    @Override
    protected void checkClass(PsiClass psiClass, ProblemsHolder holder, @NotNull Module module) {
        Set<InjectionPointDescriptor> injectionPoints = CdiInjectionUtils.getInjectionPoints(psiClass);
        for (InjectionPointDescriptor injectionPoint : injectionPoints) {
            // Comparing with the owner's nearest enclosing class drops points that the utility
            // returns for owners sitting in other classes, such as nested classes.
            if (isInjectionPointDefinedInClass(psiClass, injectionPoint)) {
                checkInjectionPointAmbiguousDependency(psiClass, injectionPoint, holder);
                checkNewAnnotationInjectionPoint(injectionPoint, holder);
            }
        }
    }

    private static boolean isInjectionPointDefinedInClass(@NotNull PsiClass psiClass, @NotNull InjectionPointDescriptor ip) {
        final PsiModifierListOwner owner = ip.getOwner();
        // getParentOfType starts from the owner's parent, so a field or method yields its
        // declaring class and a parameter yields the class around its method.
        return psiClass.equals(PsiTreeUtil.getParentOfType(owner, PsiClass.class));
    }

    private static void checkNewAnnotationInjectionPoint(InjectionPointDescriptor injectionPoint, ProblemsHolder holder) {
        // Only the New annotation on the owner itself starts this check.
        final PsiAnnotation newAnnotation = AnnotationUtil.findAnnotation(injectionPoint.getOwner(), "javax.enterprise.inject.New");
        if (newAnnotation != null) {
            for (PsiAnnotation psiAnnotation : injectionPoint.getQualifierAnnotations()) {
                String s = psiAnnotation.getQualifiedName();
                // Named and New itself are tolerated; the first other qualifier reports once on
                // the New annotation and stops, so a point with New and Default gets one problem
                // while New with Named gets none.
                if (!"javax.inject.Named".equals(s) && !"javax.enterprise.inject.New".equals(s)) {
                    holder.registerProblem(newAnnotation, CdiInspectionBundle.message("CdiInspectionPointsInspection.new.annotion.with.other.qualifiers"));
                    break;
                }
            }
        }
    }

    private static void checkInjectionPointAmbiguousDependency(@NotNull PsiClass psiClass, @NotNull InjectionPointDescriptor injectionPoint, ProblemsHolder holder) {
        final PsiType type = injectionPoint.getType();
        if (type != null) {
            String typeCanonicalText = type.getCanonicalText();
            // A prefix test is used so parameterized forms such as Event<String> are skipped as
            // well.
            if (typeCanonicalText.startsWith("javax.enterprise.event.Event")) return;

            // Special case: InjectionPoint is built-in bean only TYPE is specified
            if (typeCanonicalText.startsWith("javax.enterprise.inject.spi.InjectionPoint") && injectionPoint.getQualifierAnnotations().length == 0) {
                return;
            }

            for (String className : BUILD_IN_CLASSES) {
                // Exact equality here, unlike the prefix tests above.
                if (typeCanonicalText.equals(className)) return;
            }
        }

        PsiElement owner = injectionPoint.getOwner();

        if (AnnotationUtil.isAnnotated((PsiModifierListOwner) owner, "javax.decorator.Delegate", true)) return;

        // Beans are resolved from the descriptor before owner is narrowed to a name identifier
        // below.
        Set<CdiBeanDescriptor> injectedBeans = CdiInjectionUtils.getInjectedBeans(injectionPoint);

        if (owner instanceof PsiVariable) {
            // Variables are highlighted on their name only; if the name identifier is null the
            // method returns without reporting.
            owner = ((PsiVariable) owner).getNameIdentifier();
        }

        if (owner == null) return;

        // Exactly one matching bean is the valid case; zero means unsatisfied and two or more mean
        // ambiguous.
        if (injectedBeans.size() == 0) {
            holder.registerProblem(owner, CdiInspectionBundle.message("CdiInspectionPointsInspection.unsatisfied.dependency"));
        }
        else if (injectedBeans.size() > 1) {
            holder.registerProblem(owner, CdiInspectionBundle.message("CdiInspectionPointsInspection.ambiguous.dependency"));
        }
    }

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
