/*
 * When the annotator visits the name identifier of a class in a module where CDI is detected, it
 * adds two kinds of navigation gutter icons. Injection points of the class whose owners sit in the
 * file being annotated get a bean icon whose popup lists the bean members resolved for that point,
 * with the list built lazily. If the class can itself be injected, the class, its producer methods
 * and its producer fields each get an inject icon listing the module's injection points for the
 * matching type whose owners carry that member's qualifier annotations. All decisions are made in
 * annotate; the private helpers filter descriptors and build icons through
 * NavigationGutterIconBuilder.
 */
package com.intellij.cdi.gutter;

import com.intellij.cdi.beans.AbstractCdiBeanDescriptor;
import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.manager.CdiManager;
import com.intellij.cdi.resources.CdiBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiType;
import com.intellij.util.Function;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.hash.HashSet;

import icons.CdiCoreIcons;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiInjectionsClassAnnotator implements Annotator {
    public void annotate(@NotNull PsiElement psiElement, @NotNull AnnotationHolder holder) {
        // Work starts only from a class's name identifier, so each class is handled once per pass
        // rather than once for every element inside it.
        if (psiElement instanceof PsiIdentifier) {
            PsiElement parent = psiElement.getParent();
            if (parent instanceof PsiClass) {
                PsiFile containingFile = parent.getContainingFile();
                Module module = ModuleUtilCore.findModuleForPsiElement(parent);
                if (module != null && CdiCommonUtils.isCdiInstalled(module)) {
                    PsiClass psiClass = (PsiClass) parent;
                    if (CdiCommonUtils.isClassContainsCdiAnnotations(psiClass, module)) {
                        Set<InjectionPointDescriptor> injectionPoints = CdiInjectionUtils.getInjectionPoints(psiClass);
                        for (InjectionPointDescriptor ip : injectionPoints) {
                            PsiModifierListOwner owner = ip.getOwner();
                            // Points whose owner lives in another file are skipped, so icons are
                            // only installed on elements of the file being annotated.
                            if (containingFile.equals(owner.getContainingFile())) {
                                addInjectedGutterIcon(holder, CdiInjectionUtils.getInjectedBeans(ip), owner, ip.getType());
                            }
                        }
                    }

                    // The class, its producer methods and its producer fields are each treated as
                    // a source of injectable values and get separate icons.
                    if (CdiInjectionUtils.canBeInjected(psiClass, module)) {
                        // A class type is built from the class so the class can go through the
                        // same type-based lookup as a producer's return or field type.
                        PsiClassType psiClassType = JavaPsiFacade.getInstance(module.getProject()).getElementFactory().createType(psiClass);
                        addOutjectedGutter(holder, module, psiClass, psiClassType);
                        for (PsiMethod psiMethod : CdiCommonUtils.getProducerMethods((PsiClass) parent, false)) {
                            addOutjectedGutter(holder, module, psiMethod, psiMethod.getReturnType());
                        }
                        for (PsiField psiField : CdiCommonUtils.getProducerFields((PsiClass) parent, false)) {
                            addOutjectedGutter(holder, module, psiField, psiField.getType());
                        }
                    }
                }
            }
        }
    }

    private static void addOutjectedGutter(@NotNull AnnotationHolder holder, @NotNull Module module, @Nullable PsiMember psiMember, @Nullable PsiType type) {
        // A null member or type adds nothing; for example, getReturnType gives null for a
        // constructor.
        if (psiMember != null && type != null) {
            // The module's injection points are first collected, then narrowed by
            // getInjectionPoints to those matching the given type.
            Set<InjectionPointDescriptor> outjectedPoints = CdiInjectionUtils.getInjectionPoints(type, CdiInjectionUtils.getInjectionPoints(module));
            // With no type match no icon is added; if points match the type but none pass the
            // qualifier check, an icon is still installed with an empty target list.
            if (outjectedPoints.size() > 0) {
                Set<InjectionPointDescriptor> bindedOutjectedPoints = new HashSet<InjectionPointDescriptor>();
                PsiAnnotation[] bindingAnnotations = CdiCommonUtils.getQualifierAnnotations(psiMember);
                for (InjectionPointDescriptor point : outjectedPoints) {
                    // A point is kept only when hasAnnotated reports that its owner carries the
                    // qualifier annotations taken from the producing member.
                    if (CdiManager.hasAnnotated(point.getOwner(), bindingAnnotations)) {
                        bindedOutjectedPoints.add(point);
                    }
                }
                addOutjectedGutterIcon(holder, bindedOutjectedPoints, psiMember);
            }
        }
    }

    private static void addInjectedGutterIcon(AnnotationHolder holder, final Set<CdiBeanDescriptor> beanDescriptors, PsiModifierListOwner owner, PsiType type) {
        // A null or empty bean set means no icon is added for this injection point.
        if (beanDescriptors != null && beanDescriptors.size() > 0) {
            // The targets are wrapped in NotNullLazyValue, so mapping descriptors to members is
            // deferred until the value is computed.
            addInjectedBeanGutterIcon(holder, owner, type, new NotNullLazyValue<Collection<? extends PsiElement>>() {
                @NotNull
                @Override
                protected Collection<PsiMember> compute() {
                    return ContainerUtil.mapNotNull(beanDescriptors, new Function<CdiBeanDescriptor, PsiMember>() {
                        @Override
                        public PsiMember fun(CdiBeanDescriptor cdiBeanDescriptor) {
                            // Only AbstractCdiBeanDescriptor exposes an annotated member; other
                            // descriptors return null here, and mapNotNull drops them from the
                            // targets.
                            if (cdiBeanDescriptor instanceof AbstractCdiBeanDescriptor) {
                                return ((AbstractCdiBeanDescriptor) cdiBeanDescriptor).getAnnotatedItem();
                            } else {
                                return null;
                            }
                        }
                    });
                }
            });
        }
    }

    private static void addOutjectedGutterIcon(AnnotationHolder holder, Set<InjectionPointDescriptor> ips, PsiMember member) {
        // Each injection point is mapped to its owner, and those owners become the navigation
        // targets of the icon.
        List<PsiModifierListOwner> members = ContainerUtil.map(ips, new Function<InjectionPointDescriptor, PsiModifierListOwner>() {
            @Override
            public PsiModifierListOwner fun(InjectionPointDescriptor descriptor) {
                return descriptor.getOwner();
            }
        });
        NavigationGutterIconBuilder.create(CdiCoreIcons.Inject)
                .setTargets(members)
                .setPopupTitle(CdiBundle.message("gutter.choose.injected.point"))
                .setTooltipText(CdiBundle.message("gutter.navigate.to.injection.point"))
                .install(holder, member instanceof PsiNameIdentifierOwner ? ((PsiNameIdentifierOwner) member).getNameIdentifier() : member);
    }

    private static void addInjectedBeanGutterIcon(AnnotationHolder holder, PsiModifierListOwner psiIdentifier, PsiType type, final NotNullLazyValue<Collection<? extends PsiElement>> targets) {
        NavigationGutterIconBuilder.create(CdiCoreIcons.CdiBean)
                .setTargets(targets)
                .setPopupTitle(CdiBundle.message("gutter.choose.bean"))
                .setTooltipText(CdiBundle.message("gutter.navigate.to", getBeanDescription(psiIdentifier, type)))
                .install(holder, getIdentifyingElement(psiIdentifier));
    }

    // Anchors the icon on the @Inject annotation when present, otherwise on the owner itself
    private static PsiElement getIdentifyingElement(@NotNull PsiModifierListOwner psiIdentifier) {
        PsiAnnotation injectAnno;
        PsiModifierList modifierList = psiIdentifier.getModifierList();
        if (modifierList != null){
            injectAnno = modifierList.findAnnotation("javax.inject.Inject");
            if (injectAnno != null) {
                return injectAnno;
            }
        }
        return psiIdentifier;
    }

    private static String getBeanDescription(@NotNull PsiModifierListOwner owner, PsiType type) {
        // The qualifier classes are read from the owner. Their order in the output follows the
        // order of this collection.
        Collection<PsiClass> psiClasses = CdiCommonUtils.getQualifierClasses(owner);
        String[] names = ContainerUtil.map2Array(psiClasses, String.class, new Function<PsiClass, String>() {
            @Override
            public String fun(PsiClass psiClass) {
                return "@" + psiClass.getName();
            }
        });
        // The qualifier names are joined with spaces, then the presentable type is added. For
        // example, qualifier classes Named and Default on a String point give "@Named @Default
        // String".
        return StringUtil.join(names, " ") + " " + type.getPresentableText();
    }
}
