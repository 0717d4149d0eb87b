/*
 * Builds the CDI gutter markers from UAST identifiers. Fields and parameters that are injection
 * points get a marker listing the beans injected into them, while bean classes, producer methods
 * and `addBean` calls get a marker listing the injection points that can receive them.
 * collectNavigationMarkers picks a branch from the identifier's parent, and every branch ends in
 * the shared builder helpers that add markers to the result collection. Most target lists are lazy
 * values, so bean and injection-point searches run only when the targets are requested. The one
 * exception is bean classes in ALL discovery mode, which are searched up front.
 */
package com.intellij.cdi.gutter;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.CdiCustomizationManager;
import com.intellij.cdi.beans.CdiExtensionBeanDescriptor;
import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.constants.CdiClassesConstants;
import com.intellij.cdi.manager.CdiManager;
import com.intellij.cdi.model.xml.BeanDiscoveryMode;
import com.intellij.cdi.resources.CdiBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder;
import com.intellij.codeInsight.navigation.impl.PsiTargetPresentationRenderer;
import com.intellij.icons.AllIcons;
import com.intellij.java.analysis.OuterModelsModificationTrackerManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.presentation.java.SymbolPresentationUtil;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.uast.UastModificationTracker;
import com.intellij.util.containers.ContainerUtil;

import icons.JavaUltimateIcons;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.uast.UCallExpression;
import org.jetbrains.uast.UClass;
import org.jetbrains.uast.UDeclaration;
import org.jetbrains.uast.UElement;
import org.jetbrains.uast.UField;
import org.jetbrains.uast.UIdentifier;
import org.jetbrains.uast.UMethod;
import org.jetbrains.uast.UParameter;
import org.jetbrains.uast.UastContextKt;
import org.jetbrains.uast.UastUtils;

/**
 * Holds no instance state and all helpers are static, so each marker depends only on the element
 * and module passed in.
 */
public final class CdiInjectionsClassAnnotator extends CdiBaseLineMarkerProvider {

    /**
     * Used as a cheap name filter before any call is resolved, and again inside
     * isAddBeanExpression.
     */
    private static final String ADD_BEAN_METHOD_NAME = "addBean";

    @Override
    public String getName() {
        return CdiBundle.message("gutter.injection.points");
    }

    @Override
    public String getId() {
        return "CdiInjectionsClassAnnotator";
    }

    @Override
    public Icon getIcon() {
        return JavaUltimateIcons.Cdi.Gutter.Bean;
    }

    @Override
    protected void collectNavigationMarkers(@NotNull PsiElement psiElement,
                                            @NotNull Module module,
                                            @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result) {
        // Markers come only from identifier elements, and the identifier's UAST parent decides
        // which kind of marker, if any, is built.
        UIdentifier uIdentifier = UastContextKt.toUElement(psiElement, UIdentifier.class);
        if (uIdentifier == null) return;
        final UElement uParent = uIdentifier.getUastParent();
        // A parameter or field gets a marker only if it turns out to be the owner of one of its
        // enclosing class's injection points.
        if (uParent instanceof UParameter) {
            addInjectedGutterIconIfNeeded(result, (UDeclaration)uParent);
        } else if (uParent instanceof UField) {
            annotateUField(result, (UField)uParent);
        } else if (uParent instanceof UMethod) {
            annotateUMethod(result, module, (UMethod)uParent);
        } else if (uParent instanceof UClass) {
            annotateUClass(result, module, (UClass)uParent);
        } else if (uParent instanceof UCallExpression uCallExpression) {
            // The name comparison rejects most calls without resolving them. isAddBeanExpression
            // repeats it and then resolves the call to check the declaring class.
            if (ADD_BEAN_METHOD_NAME.equals(uCallExpression.getMethodName()) && isAddBeanExpression(uCallExpression)) {
                annotateAddBeanUExpression(result, module, uCallExpression);
            }
        }
    }

    private static void annotateAddBeanUExpression(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                                   @NotNull Module module,
                                                   @NotNull UCallExpression uCallExpression) {
        // Only Java call expressions are handled here; for other source PSI no marker is added.
        PsiElement psi = uCallExpression.getSourcePsi();
        if (psi instanceof PsiMethodCallExpression methodCallExpression) {
            // The bean type registered by the call is taken from CdiExtensionBeanDescriptor, and a
            // null type means no marker.
            PsiType psiType = CdiExtensionBeanDescriptor.create(methodCallExpression).getType();
            if (psiType != null) {
                addOutjectedGutter(result, module, uCallExpression, psiType);
            }
        }
    }

    private static void annotateUClass(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                       @NotNull Module module,
                                       @NotNull UClass uClass) {
        PsiClass psiClass = uClass.getJavaPsi();
        // Classes the customization manager marks as non-injectable get an info-only marker and
        // are never searched for injection points.
        if (CdiCustomizationManager.isNonInjectableBean(psiClass)) {
            addBeanInfoMarker(result, uClass);
        } else if (CdiInjectionUtils.canBeInjected(psiClass, module)) {
            final BeanDiscoveryMode mode = CdiInjectionUtils.getBeanDiscoveryMode(module);
            final PsiClassType psiClassType = JavaPsiFacade.getInstance(module.getProject())
                    .getElementFactory().createType(psiClass);
            // In ALL mode the search runs now, and the marker appears only when at least one point
            // matches. In other modes the marker is always added with a lazy search, so its popup
            // may show the empty-popup text.
            if (mode == BeanDiscoveryMode.ALL) {
                Set<InjectionPointDescriptor> injectionPoints = findInjectionPoints(module, uClass, psiClassType);
                if (!injectionPoints.isEmpty()) {
                    addOutjectedGutterIcon(uClass, result, () -> injectionPoints);
                }
            } else {
                addOutjectedGutter(result, module, uClass, psiClassType);
            }
        }
    }

    private static void addBeanInfoMarker(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                          UElement uClass) {
        PsiElement element = getIdentifyingElement(uClass);
        if (element == null) return;
        // An empty target set gives an icon that only shows its tooltip and has nothing to
        // navigate to.
        RelatedItemLineMarkerInfo<PsiElement> infoLineMarker = NavigationGutterIconBuilder
                .create(JavaUltimateIcons.Cdi.Gutter.Bean)
                .setTargets(Collections.emptySet())
                .setTooltipText(CdiBundle.message("gutter.cdi.info.bean"))
                .createLineMarkerInfo(element);
        result.add(infoLineMarker);
    }

    private static void annotateUMethod(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                        @NotNull Module module,
                                        @NotNull UMethod uMethod) {
        // The method's return type is used as the bean type; a null return type makes
        // addOutjectedGutter add nothing.
        if (CdiInjectionUtils.isProducer(uMethod) || CdiInjectionUtils.isImplicitProducerMethod(uMethod, module)) {
            addOutjectedGutter(result, module, uMethod, uMethod.getReturnType());
        }
    }

    private static void annotateUField(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                       @NotNull UField uField) {
        addInjectedGutterIconIfNeeded(result, uField);
    }

    private static void addInjectedGutterIconIfNeeded(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                                      @NotNull UDeclaration uDeclaration) {
        InjectionPointDescriptor ip = getInjectionPoint(uDeclaration);
        if (ip != null) {
            addInjectedGutterIcon(result, ip);
        }
    }

    /**
     * Returns the injection point of the enclosing class whose owner, converted to UAST, equals
     * the given declaration. Returns null when there is no enclosing class, when the class has no
     * CDI annotations, or when no owner matches.
     */
    private static InjectionPointDescriptor getInjectionPoint(@NotNull UDeclaration uDeclaration) {
        UClass uClass = UastUtils.getParentOfType(uDeclaration, UClass.class);
        if (uClass != null) {
            PsiElement uClassSourcePsi = uClass.getSourcePsi();
            // The cached annotation check comes first, so classes without CDI annotations never
            // have their injection points computed.
            if (uClassSourcePsi != null && isClassContainsCdiAnnotations(uClassSourcePsi)) {
                for (InjectionPointDescriptor ip : CdiInjectionUtils.getInjectionPoints(uClass.getJavaPsi())) {
                    if (uDeclaration.equals(UastContextKt.toUElement(ip.getOwner()))) {
                        return ip;
                    }
                }
            }
        }
        return null;
    }

    private static boolean isClassContainsCdiAnnotations(@NotNull PsiElement uClassSourcePsi) {
        // The result is cached on the class's source PSI. The fallback results of false depend on
        // the UAST tracker, while the real check depends on the outer-models tracker, so a change
        // to either tracker recomputes the value.
        return CachedValuesManager.getCachedValue(uClassSourcePsi, () -> {
            Module module = ModuleUtilCore.findModuleForPsiElement(uClassSourcePsi);
            if (module == null) {
                return CachedValueProvider.Result.create(false, UastModificationTracker.getInstance(uClassSourcePsi.getProject()));
            }
            final UClass uClass = UastContextKt.toUElement(uClassSourcePsi, UClass.class);
            if (uClass == null) {
                return CachedValueProvider.Result.create(false, UastModificationTracker.getInstance(uClassSourcePsi.getProject()));
            }
            final boolean contains = CdiCommonUtils.isClassContainsCdiAnnotations(uClass, module);
            return CachedValueProvider.Result.create(contains, OuterModelsModificationTrackerManager
                    .getInstance(uClassSourcePsi.getProject()).getTracker());
        });
    }

    /**
     * Returns true only when the call is named `addBean`, resolves to a method, and that method's
     * containing class inherits the AfterBeanDiscovery type. The type's name is looked up relative
     * to the resolved method; an unresolved call gives false.
     */
    public static boolean isAddBeanExpression(@NotNull UCallExpression uCallExpression) {
        final String methodName = uCallExpression.getMethodName();
        if (ADD_BEAN_METHOD_NAME.equals(methodName)) {
            final PsiMethod psiMethod = uCallExpression.resolve();
            if (psiMethod != null) {
                final PsiClass containingClass = psiMethod.getContainingClass();
                return containingClass != null &&
                        InheritanceUtil.isInheritor(containingClass, CdiClassesConstants.AFTER_BEAN_DISCOVERY.fqn(psiMethod));
            }
        }
        return false;
    }

    private static void addOutjectedGutter(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result, @NotNull Module module,
                                           @Nullable UElement uElement, @Nullable PsiType psiType) {
        // Nothing is added when the element or the bean type is missing, for example a method with
        // no return type.
        if (uElement == null || psiType == null) return;
        addOutjectedGutterIcon(uElement, result, () -> findInjectionPoints(module, uElement, psiType));
    }

    @NotNull
    private static Set<InjectionPointDescriptor> findInjectionPoints(@NotNull Module module,
                                                                     @NotNull UElement uElement,
                                                                     @NotNull PsiType psiType) {
        // Starts from all injection points of the module and keeps those whose type accepts
        // psiType; with none left, the qualifier work below is skipped.
        Set<InjectionPointDescriptor> outjectedPoints = CdiInjectionUtils.getInjectionPoints(psiType, CdiInjectionUtils.getInjectionPoints(module));
        if (outjectedPoints.isEmpty()) {
            return Collections.emptySet();
        }
        // Qualifiers are read only from declarations. For a call expression the array is empty, so
        // matching below runs with no qualifiers.
        PsiAnnotation[] bindingAnnotations = uElement instanceof UDeclaration ?
                CdiCommonUtils.getQualifierAnnotations((UDeclaration)uElement) : PsiAnnotation.EMPTY_ARRAY;
        // A default-annotated bean that is overridden by a non-default bean gets no injection
        // points at all.
        if (isDefaultOverriddenBean(module, uElement, outjectedPoints, bindingAnnotations)) {
            return Collections.emptySet();
        }
        final Set<InjectionPointDescriptor> boundOutjectedPoints = new HashSet<>();
        for (InjectionPointDescriptor point : outjectedPoints) {
            PsiType pointType = point.getType();
            // Points whose type resolves to java.lang.Object are left out of the result.
            if (isJavaLangObject(pointType)) continue;
            // A point is kept only when its owner carries the bean's qualifier annotations, as
            // decided by CdiManager.hasAnnotated.
            if (CdiManager.hasAnnotated(point.getOwner(), bindingAnnotations, module)) {
                boundOutjectedPoints.add(point);
            }
        }
        return boundOutjectedPoints;
    }

    /**
     * Returns true when the element is a declaration with a default-bean annotation, the matched
     * points resolve to exactly one class, and resolving that class with the same qualifiers
     * yields at least one non-default bean. Points whose type is not a resolvable class type are
     * dropped from the set. For example, points typed Foo and Foo<String> both resolve to Foo,
     * giving size 1, whereas points typed Foo and Bar give size 2 and the result is false.
     */
    private static boolean isDefaultOverriddenBean(@NotNull Module module, @NotNull UElement uElement,
                                                   @NotNull Set<InjectionPointDescriptor> outjectedPoints,
                                                   PsiAnnotation @NotNull [] bindingAnnotations) {
        if (uElement instanceof UDeclaration &&
                CdiCustomizationManager.hasDefaultBeanAnnotation((UDeclaration)uElement)) {
            Set<PsiClass> injectingTypes = ContainerUtil.map2SetNotNull(outjectedPoints, p -> {
                PsiType pType = p.getType();
                return pType instanceof PsiClassType ? ((PsiClassType)pType).resolve() : null;
            });
           if (injectingTypes.size() == 1) {
               PsiClass injectionClass = injectingTypes.iterator().next();
               Set<CdiBeanDescriptor<?>> descriptors = CdiManager.resolveBeanByClass(module, injectionClass,
                       bindingAnnotations);
               if (ContainerUtil.exists(descriptors, d -> !d.isDefault())) {
                   return true;
               }
           }
        }
        return false;
    }

    /**
     * True only for a class type that resolves to java.lang.Object; primitives, arrays and
     * unresolved types give false.
     */
    private static boolean isJavaLangObject(PsiType pointType) {
        if (pointType instanceof PsiClassType) {
            PsiClass resolve = ((PsiClassType)pointType).resolve();
            return resolve != null && "java.lang.Object".equals(resolve.getQualifiedName());
        }
        return false;
    }

    private static void addInjectedGutterIcon(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                              @NotNull InjectionPointDescriptor ip) {
        // The injected beans are looked up only when the marker's targets are first requested.
        addInjectedBeanGutterIcon(result, ip.getOwner(), getTargets(() -> CdiInjectionUtils.getInjectedBeans(ip)));
    }

    @NotNull
    private static NotNullLazyValue<Collection<? extends PsiElement>> getTargets(Supplier<Collection<CdiBeanDescriptor<?>>> beanDescriptors) {
        return NotNullLazyValue.lazy(() -> {
            // Each bean descriptor maps to its identifying element, and descriptors without one
            // are dropped from the targets.
            return ContainerUtil.mapNotNull(beanDescriptors.get(), descriptor -> descriptor.getIdentifyingElement());
        });
    }

    private static void addOutjectedGutterIcon(@NotNull UElement uElement,
                                               @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                               @NotNull Supplier<Set<InjectionPointDescriptor>> ips) {
        // Without an anchor element no builder is created and no marker is added.
        PsiElement element = getIdentifyingElement(uElement);
        if (element == null) return;
        NavigationGutterIconBuilder<PsiElement> builder = new CdiGutterIconBuilder<>(JavaUltimateIcons.Cdi.Gutter.ShowAutowiredCandidates)
                .setPresentationProvider(el -> CdiBundle.message("gutter.navigate.to.injection.point.action"))
                .setTargets(NotNullLazyValue.lazy(() -> ContainerUtil.map(ips.get(), p -> p.getOwner())))
                .setPopupTitle(CdiBundle.message("gutter.choose.injected.point"))
                .setTargetRenderer(CdiInjectionPointOwnerCellRenderer::new)
                .setTooltipText(CdiBundle.message("gutter.navigate.to.injection.point.tooltip"))
                .setEmptyPopupText(CdiBundle.message("gutter.navigate.to.injection.point.empty"));
        // createCdiGroupRelatedLineMarkerInfo exists only on CdiGutterIconBuilder, hence the cast
        // back from the base builder type.
        result.add(((CdiGutterIconBuilder<PsiElement>)builder).createCdiGroupRelatedLineMarkerInfo(element));
    }

    private static void addInjectedBeanGutterIcon(Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                                  PsiModifierListOwner psiIdentifier,
                                                  NotNullLazyValue<Collection<? extends PsiElement>> targets) {
        NavigationGutterIconBuilder<PsiElement> builder = new CdiGutterIconBuilder<>(JavaUltimateIcons.Cdi.Gutter.ShowAutowiredDependencies)
                .setPresentationProvider(el -> CdiBundle.message("gutter.navigate.method.injections.action"))
                .setTargets(targets)
                .setPopupTitle(CdiBundle.message("gutter.choose.bean"))
                .setTargetRenderer(InjectedBeansCellRenderer::new)
                .setTooltipText(CdiBundle.message("gutter.navigate.method.injections.tooltip"))
                .setEmptyPopupText(CdiBundle.message("gutter.navigate.method.injections.empty"));
        // The builder is created before the anchor is looked up; when no anchor is found it is
        // discarded and nothing is added.
        PsiElement identifier = getIdentifyingElement(psiIdentifier);
        if (identifier != null) {
            result.add(((CdiGutterIconBuilder<PsiElement>)builder).createCdiGroupRelatedLineMarkerInfo(identifier));
        }
    }

    @Nullable
    private static PsiElement getIdentifyingElement(@NotNull UElement uElement) {
        // A declaration is anchored on its UAST anchor and a call on its method identifier; any
        // other element, or one lacking these, gives null.
        if (uElement instanceof UDeclaration && ((UDeclaration)uElement).getUastAnchor() != null) {
            return ((UDeclaration)uElement).getUastAnchor().getSourcePsi();
        }
        if (uElement instanceof UCallExpression && ((UCallExpression)uElement).getMethodIdentifier() != null) {
            return ((UCallExpression)uElement).getMethodIdentifier().getSourcePsi();
        }
        return null;
    }

    private static PsiElement getIdentifyingElement(@NotNull PsiModifierListOwner psiIdentifier) {
        // Works from PSI by first converting to a UAST declaration, and falls back to the PSI name
        // identifier when no UAST anchor is available.
        final UDeclaration uDeclaration = UastContextKt.toUElement(psiIdentifier, UDeclaration.class);
        if (uDeclaration != null && uDeclaration.getUastAnchor() != null) {
            return uDeclaration.getUastAnchor().getSourcePsi();
        } else if (psiIdentifier instanceof PsiNameIdentifierOwner) {
            return ((PsiNameIdentifierOwner)psiIdentifier).getNameIdentifier();
        }
        return null;
    }

    /**
     * Renders bean targets in the popup. Targets that are method call expressions get their text
     * from CdiGutterUtilsKt and the method-reference icon, while all other targets use the default
     * presentation.
     */
    private static class InjectedBeansCellRenderer extends PsiTargetPresentationRenderer<PsiElement> {
        @Override
        public @NotNull String getElementText(@NotNull PsiElement element) {
            return element instanceof PsiMethodCallExpression ? CdiGutterUtilsKt.getElementText((PsiMethodCallExpression)element) : super.getElementText(element);
        }

        @Override
        public @Nullable @Nls String getContainerText(@NotNull PsiElement element) {
            return element instanceof PsiMethodCallExpression ? CdiGutterUtilsKt.getContainerText((PsiMethodCallExpression)element) : super.getContainerText(element);
        }

        @Override
        protected Icon getIcon(@NotNull PsiElement element) {
            return element instanceof PsiMethodCallExpression ? AllIcons.Nodes.MethodReference : super.getIcon(element);
        }
    }

    /**
     * Renders injection-point owners in the popup.
     */
    private static class CdiInjectionPointOwnerCellRenderer extends PsiTargetPresentationRenderer<PsiElement> {

        @Override
        public @Nullable @NlsSafe String getContainerText(@NotNull PsiElement element) {
            // For a parameter, the container text is the qualified name of its enclosing method
            // when one can be built; otherwise the standard symbol container text is used.
            if (element instanceof PsiParameter) {
                PsiMethod psiMethod = PsiTreeUtil.getParentOfType(element, PsiMethod.class);
                if (psiMethod != null) {
                    String methodFqn = CdiGutterUtilsKt.getMethodFqn(psiMethod);
                    if (methodFqn != null) return methodFqn;
                }
            }
            return SymbolPresentationUtil.getSymbolContainerText(element);
        }
    }
}
