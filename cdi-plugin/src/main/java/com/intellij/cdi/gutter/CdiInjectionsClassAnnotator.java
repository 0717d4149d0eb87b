/*
 * Builds CDI gutter markers that link injection points to the beans they receive, and bean sources
 * to the injection points that accept them. collectNavigationMarkers finds the UAST parent of the
 * element's identifier and hands it to smart-mode or dumb-mode handling. In smart mode, fields and
 * parameters get a marker listing candidate beans. Bean classes, producer methods and addBean
 * calls get a marker listing matching injection points, found by type and then filtered by
 * qualifier annotations. Dumb mode cannot resolve anything, so it matches annotation short names
 * only and emits placeholder markers. Most target lists are computed lazily, so the search runs
 * only when the popup is opened.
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
import com.intellij.lang.jvm.JvmModifier;
import com.intellij.microservices.jvm.gutter.BeanInjectionTargetPresentationRenderer;
import com.intellij.microservices.jvm.gutter.DumbAwareLineMarkerUtilsKt;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbModeBlockedFunctionality;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.CommonClassNames;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiType;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.uast.UastModificationTracker;
import com.intellij.util.containers.ContainerUtil;

import icons.JavaUltimateIcons;

import java.util.Arrays;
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
import org.jetbrains.uast.UMethod;
import org.jetbrains.uast.UParameter;
import org.jetbrains.uast.UVariable;
import org.jetbrains.uast.UastContextKt;
import org.jetbrains.uast.UastUtils;

/**
 * Implements DumbAware so the provider still runs while indexes are being built; in that state it
 * takes the name-only dumb-mode branch instead of resolving types.
 */
public final class CdiInjectionsClassAnnotator extends CdiBaseLineMarkerProvider implements DumbAware {
    /**
     * Compared against a call's method name before any resolution is attempted, so calls with
     * other names cost only a string comparison.
     */
    private static final String ADD_BEAN_METHOD_NAME = "addBean";
    /**
     * Variables declared with this type never get an injected-bean marker;
     * addInjectedGutterIconIfNeeded returns before looking up their injection point.
     */
    private static final String QUARKUS_QUTE_TEMPLATE = "io.quarkus.qute.Template";

    @Override
    @SuppressWarnings("DialogTitleCapitalization")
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
    protected void collectNavigationMarkers(@NotNull PsiElement psiElement, @NotNull Module module, @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result) {
        // The dumb flag is passed to the parent lookup as well as used for dispatch, so both steps
        // behave consistently while indexing.
        boolean isDumb = DumbService.isDumb(psiElement.getProject());
        UElement uParent = DumbAwareLineMarkerUtilsKt.getUParentForIdentifierDumbAware(psiElement, isDumb);
        // When no UAST parent is found for the element, no marker of either kind is produced.
        if (uParent == null) {
            return;
        }

        if (!isDumb) {
            annotateInSmartMode(uParent, module, result);
        } else {
            annotateInDumbMode(uParent, psiElement, result);
        }
    }

    /**
     * Parameters and fields both end in the injected-bean marker, while methods, classes and
     * addBean calls end in the injection-point marker. Any other element kind produces nothing.
     */
    private static void annotateInSmartMode(@NotNull UElement uParent,
                                            @NotNull Module module,
                                            @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result) {
        if (uParent instanceof UParameter) {
            addInjectedGutterIconIfNeeded(result, (UParameter) uParent);
        } else if (uParent instanceof UField) {
            annotateUField(result, (UField) uParent);
        } else if (uParent instanceof UMethod) {
            annotateUMethod(result, module, (UMethod) uParent);
        } else if (uParent instanceof UClass) {
            annotateUClass(result, module, (UClass) uParent);
        } else {
            if (uParent instanceof UCallExpression) {
                UCallExpression uCallExpression = (UCallExpression) uParent;
                // The cheap name test runs first. isAddBeanExpression repeats it and then resolves
                // the call, so the resolve is paid only for calls actually named addBean.
                if (ADD_BEAN_METHOD_NAME.equals(uCallExpression.getMethodName()) && isAddBeanExpression(uCallExpression)) {
                    annotateAddBeanUExpression(result, module, uCallExpression);
                }
            }
        }
    }

    /**
     * Without indexes, annotations are matched only by their short names against fixed name sets.
     * Every marker added here uses DumbModeBlockedFunctionality to stand in for navigation that
     * needs resolution.
     */
    private static void annotateInDumbMode(@NotNull UElement uParent,
                                           @NotNull PsiElement psiElement,
                                           @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result) {


        if (uParent instanceof UField) {
            UField uField = (UField) uParent;
            if (DumbAwareLineMarkerUtilsKt.isAnnotatedInDumbMode(uField, CdiDumbModeLineMarkers.INJECT_SHORT_NAMES)) {
                result.add(CdiDumbModeLineMarkersKt.createDumbLineMarker(psiElement,
                        JavaUltimateIcons.Cdi.Gutter.ShowAutowiredDependencies,
                        DumbModeBlockedFunctionality.GotoBeanDeclarations,
                        CdiBundle.messagePointer("gutter.navigate.method.injections.tooltip")
                ));
            }
            // Returns even when the field matched no inject annotation, so a field never falls
            // through to the parameter or class checks.
            return;
        }

        if (uParent instanceof UParameter) {
            UElement parent = uParent.getUastParent();
            if (parent instanceof UMethod) {
                UMethod uMethod = (UMethod) parent;
                UClass uClass = UastUtils.getContainingUClass(uMethod);
                // A parameter qualifies only if its class carries a bean-declaring annotation and
                // its method is a non-private constructor of that class.
                if (uClass != null && DumbAwareLineMarkerUtilsKt.isAnnotatedInDumbMode(uClass, CdiDumbModeLineMarkers.BEAN_DECLARATION_SHORT_NAMES) && uMethod.isConstructor() && !uMethod.getJavaPsi().hasModifier(JvmModifier.PRIVATE)) {
                    long constructorCount = Arrays.stream(uClass.getMethods()).filter(UMethod::isConstructor).count();
                    // With exactly one constructor, that constructor is taken as the injection
                    // constructor. For example, a class with a no-arg and a one-arg constructor
                    // counts 2 and gets no marker on either one's parameters.
                    if (constructorCount == 1) {
                        result.add(CdiDumbModeLineMarkersKt.createDumbLineMarker(psiElement,
                                JavaUltimateIcons.Cdi.Gutter.ShowAutowiredDependencies,
                                DumbModeBlockedFunctionality.GotoBeanDeclarations,
                                CdiBundle.messagePointer("gutter.navigate.method.injections.tooltip")
                        ));
                    }
                }
            }
            return;
        }

        if (uParent instanceof UClass) {
            UClass uClass = (UClass) uParent;
            // The non-injectable check comes first, so a class matching both name sets gets the
            // plain bean marker and never the injection-point marker.
            if (DumbAwareLineMarkerUtilsKt.isAnnotatedInDumbMode(uClass, CdiDumbModeLineMarkers.NON_INJECTABLE_SHORT_NAMES)) {
                result.add(CdiDumbModeLineMarkersKt.createDumbLineMarker(psiElement,
                        JavaUltimateIcons.Cdi.Gutter.Bean,
                        DumbModeBlockedFunctionality.GotoInjectionPoints,
                        CdiBundle.messagePointer("cdi.bean")
                ));
            } else if (DumbAwareLineMarkerUtilsKt.isAnnotatedInDumbMode(uClass, CdiDumbModeLineMarkers.BEAN_DECLARATION_SHORT_NAMES)) {
                result.add(CdiDumbModeLineMarkersKt.createDumbLineMarker(psiElement,
                        JavaUltimateIcons.Cdi.Gutter.ShowAutowiredCandidates,
                        DumbModeBlockedFunctionality.GotoInjectionPoints,
                        CdiBundle.messagePointer("gutter.navigate.to.injection.point.tooltip")
                ));
            }
        }
    }

    /**
     * The bean type is taken from the extension descriptor built for the addBean call. A non-Java
     * call, or one whose type cannot be determined, gets no marker.
     */
    private static void annotateAddBeanUExpression(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                                   @NotNull Module module,
                                                   @NotNull UCallExpression uCallExpression) {


        PsiElement psi = uCallExpression.getSourcePsi();
        if (psi instanceof PsiMethodCallExpression) {
            PsiType psiType = CdiExtensionBeanDescriptor.create((PsiMethodCallExpression) psi).getType();
            if (psiType != null) {
                addOutjectedGutter(result, module, uCallExpression, psiType);
            }
        }

    }

    private static void annotateUClass(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                       @NotNull Module module,
                                       @NotNull UClass uClass) {


        PsiClass psiClass = uClass.getJavaPsi();
        // A non-injectable bean receives only an informational marker with no targets;
        // canBeInjected is not consulted for it.
        if (CdiCustomizationManager.isNonInjectableBean(psiClass)) {
            addBeanInfoMarker(result, uClass);
        } else if (CdiInjectionUtils.canBeInjected(psiClass, module)) {
            BeanDiscoveryMode mode = CdiInjectionUtils.getBeanDiscoveryMode(module);
            PsiClassType psiClassType = JavaPsiFacade.getInstance(module.getProject()).getElementFactory().createType(psiClass);
            // In ALL discovery mode the search runs eagerly so that a class nobody injects gets no
            // icon at all. In other modes the marker is always added and the search is deferred
            // until the popup opens.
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

    /**
     * Builds a marker with an empty target set, so it carries only the bean icon and tooltip.
     * Nothing is added when the class has no anchor element.
     */
    private static void addBeanInfoMarker(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result, UElement uClass) {
        PsiElement element = getIdentifyingElement(uClass);
        if (element == null) {
            return;
        }


        RelatedItemLineMarkerInfo<PsiElement> infoLineMarker = NavigationGutterIconBuilder.create(JavaUltimateIcons.Cdi.Gutter.Bean)
                .setTargets(Collections.emptySet())
                .setTooltipText(CdiBundle.message("cdi.bean"))
                .createLineMarkerInfo(element);
        result.add(infoLineMarker);
    }

    private static void annotateUMethod(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                        @NotNull Module module,
                                        @NotNull UMethod uMethod) {

        // Only methods recognised as producers, explicitly or implicitly for this module, are
        // annotated; the produced type is the method's return type.
        if (CdiInjectionUtils.isProducer(uMethod) || CdiInjectionUtils.isImplicitProducerMethod(uMethod, module)) {
            addOutjectedGutter(result, module, uMethod, uMethod.getReturnType());
        }
    }

    private static void annotateUField(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                       @NotNull UField uField) {

        addInjectedGutterIconIfNeeded(result, uField);
    }

    private static void addInjectedGutterIconIfNeeded(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result, @NotNull UVariable uVariable) {

        // The type is matched by its text, so this check needs no resolution before the injection
        // point lookup.
        if (uVariable.getType().equalsToText(QUARKUS_QUTE_TEMPLATE)) return;
        InjectionPointDescriptor ip = getInjectionPoint(uVariable);
        if (ip != null) {
            addInjectedGutterIcon(result, ip);
        }
    }

    /**
     * Walks up to the enclosing class and scans that class's injection points for one whose owner
     * converts to this same UAST declaration. Returns null when there is no enclosing class, the
     * class has no CDI annotations, or no owner matches.
     */
    @SuppressWarnings("unchecked")
    private static InjectionPointDescriptor getInjectionPoint(@NotNull UDeclaration uDeclaration) {

        UClass uClass = UastUtils.getParentOfType(uDeclaration, UClass.class);
        if (uClass != null) {
            PsiElement uClassSourcePsi = uClass.getSourcePsi();
            // The cached annotation check guards the scan, so classes without CDI annotations
            // never have their injection points computed.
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

    /**
     * Caches the result per source PSI element. The two false results (no module, or the element
     * is not a class) are invalidated by UAST modifications. The real answer is invalidated by the
     * project's outer-models tracker, so edits to CDI configuration refresh it too.
     */
    public static boolean isClassContainsCdiAnnotations(@NotNull PsiElement uClassSourcePsi) {

        return CachedValuesManager.getCachedValue(uClassSourcePsi, () -> {
            Module module = ModuleUtilCore.findModuleForPsiElement(uClassSourcePsi);
            if (module == null) {
                return CachedValueProvider.Result.create(false, UastModificationTracker.getInstance(uClassSourcePsi.getProject()));
            }
            UClass uClass = UastContextKt.toUElement(uClassSourcePsi, UClass.class);
            if (uClass == null) {
                return CachedValueProvider.Result.create(false, UastModificationTracker.getInstance(uClassSourcePsi.getProject()));
            }
            boolean contains = CdiCommonUtils.isClassContainsCdiAnnotations(uClass, module);
            return CachedValueProvider.Result.create(contains, OuterModelsModificationTrackerManager.getTracker(uClassSourcePsi.getProject()));
        });
    }

    /**
     * A call counts as addBean only if it resolves to a method whose declaring class inherits from
     * the AfterBeanDiscovery type, whose name is looked up in the context of the resolved method.
     * Unresolvable calls return false.
     */
    public static boolean isAddBeanExpression(@NotNull UCallExpression uCallExpression) {

        String methodName = uCallExpression.getMethodName();
        if (ADD_BEAN_METHOD_NAME.equals(methodName)) {
            PsiMethod psiMethod = uCallExpression.resolve();
            if (psiMethod != null) {
                PsiClass containingClass = psiMethod.getContainingClass();
                return containingClass != null && InheritanceUtil.isInheritor(containingClass, CdiClassesConstants.AFTER_BEAN_DISCOVERY.fqn(psiMethod));
            }
        }

        return false;
    }

    private static void addOutjectedGutter(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                           @NotNull Module module,
                                           @Nullable UElement uElement,
                                           @Nullable PsiType type) {

        // Either value may be absent, for example a producer method whose return type is unknown;
        // then no marker is added.
        if (uElement == null || type == null) {
            return;
        }
        addOutjectedGutterIcon(uElement, result, () -> findInjectionPoints(module, uElement, type));
    }

    /**
     * Starts from every injection point in the module whose type accepts the given type. It then
     * drops all of them when a default bean is overridden, and keeps only points that are not
     * typed as java.lang.Object and whose owner carries the element's qualifier annotations. An
     * empty result still means a marker with an empty popup when reached through
     * addOutjectedGutter.
     */
    private static @NotNull Set<InjectionPointDescriptor> findInjectionPoints(@NotNull Module module, @NotNull UElement uElement, @NotNull PsiType type) {

        final Set<InjectionPointDescriptor> outjectedPoints = CdiInjectionUtils.getInjectionPoints(type, CdiInjectionUtils.getInjectionPoints(module));
        if (outjectedPoints.isEmpty()) {
            return Collections.emptySet();
        }

        // Only declarations carry qualifiers; an addBean call expression matches with an empty
        // qualifier array.
        PsiAnnotation[] bindingAnnotations = (uElement instanceof UDeclaration) ? CdiCommonUtils.getQualifierAnnotations((UDeclaration) uElement) : PsiAnnotation.EMPTY_ARRAY;

        if (isDefaultOverriddenBean(module, uElement, outjectedPoints, bindingAnnotations)) {
            return Collections.emptySet();
        }

        Set<InjectionPointDescriptor> boundOutjectedPoints = new HashSet<>();
        for (InjectionPointDescriptor point : outjectedPoints) {
            PsiType pointType = point.getType();
            // Points typed as java.lang.Object are skipped even though they matched by type.
            if (isJavaLangObject(pointType)) {
                continue;
            }

            if (CdiManager.hasAnnotated(point.getOwner(), bindingAnnotations, module)) {
                boundOutjectedPoints.add(point);
            }
        }
        return boundOutjectedPoints;
    }

    /**
     * Applies only to declarations carrying the default-bean annotation. It collects the distinct
     * classes the matching points are typed with, and when there is exactly one, it reports
     * whether that class also has a non-default bean with the same qualifiers. If so, the default
     * bean yields no injection points.
     */
    private static boolean isDefaultOverriddenBean(@NotNull Module module, @NotNull UElement uElement, @NotNull Set<InjectionPointDescriptor> outjectedPoints, PsiAnnotation @NotNull [] bindingAnnotations) {
        if (uElement instanceof UDeclaration && CdiCustomizationManager.hasDefaultBeanAnnotation((UDeclaration) uElement)) {
            // Types that are not class types, or that fail to resolve, are dropped here. So two
            // points typed Foo plus one unresolved type still give a set of size 1.
            Set<PsiClass> injectingTypes = ContainerUtil.map2SetNotNull(outjectedPoints, point -> {
                PsiType pType = point.getType();
                return (pType instanceof PsiClassType) ? ((PsiClassType) pType).resolve() : null;
            });
            // With more than one distinct class, such as points typed Foo and Bar, the method
            // gives up and returns false.
            if (injectingTypes.size() == 1) {
                PsiClass injectionClass = injectingTypes.iterator().next();
                Set<CdiBeanDescriptor<?>> descriptors = CdiManager.resolveBeanByClass(module, injectionClass, bindingAnnotations);
                return ContainerUtil.exists(descriptors, descriptor -> !descriptor.isDefault());
            }
        }
        return false;
    }

    /**
     * Only class types that resolve can match; arrays, primitives and unresolved types return
     * false.
     */
    private static boolean isJavaLangObject(PsiType pointType) {
        if (pointType instanceof PsiClassType) {
            PsiClass resolve = ((PsiClassType) pointType).resolve();
            return resolve != null && CommonClassNames.JAVA_LANG_OBJECT.equals(resolve.getQualifiedName());
        }
        return false;
    }

    private static void addInjectedGutterIcon(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result, @NotNull InjectionPointDescriptor ip) {
        // The candidate beans are looked up only when the targets are first read, not when the
        // marker is created.
        addInjectedBeanGutterIcon(result, ip.getOwner(), getTargets(() -> CdiInjectionUtils.getInjectedBeans(ip)));
    }

    /**
     * Maps each bean descriptor to its identifying element and drops descriptors without one. The
     * lazy value runs the supplier once, on first access.
     */
    private static @NotNull NotNullLazyValue<Collection<? extends PsiElement>> getTargets(Supplier<Collection<CdiBeanDescriptor<?>>> beanDescriptors) {
        return NotNullLazyValue.lazy(() -> ContainerUtil.mapNotNull(beanDescriptors.get(), descriptor ->
                descriptor.getIdentifyingElement())
        );
    }

    private static void addOutjectedGutterIcon(@NotNull UElement uElement,
                                               @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                               @NotNull Supplier<Set<InjectionPointDescriptor>> ips) {

        // Markers attach to the declaration's anchor or the call's method identifier; elements
        // that have neither are skipped.
        PsiElement element = getIdentifyingElement(uElement);
        if (element == null) {
            return;
        }

        NavigationGutterIconBuilder<PsiElement> builder = new CdiGutterIconBuilder<>(JavaUltimateIcons.Cdi.Gutter.ShowAutowiredCandidates)
                .setPresentationProvider(target -> CdiBundle.message("gutter.navigate.to.injection.point.action"))
                .setTargets(NotNullLazyValue.lazy(() -> ContainerUtil.map(ips.get(), InjectionPointDescriptor::getOwner)))
                .setPopupTitle(CdiBundle.message("gutter.choose.injected.point"))
                .setTargetRenderer(BeanInjectionTargetPresentationRenderer::new)
                .setTooltipText(CdiBundle.message("gutter.navigate.to.injection.point.tooltip"))
                .setEmptyPopupText(CdiBundle.message("gutter.navigate.to.injection.point.empty"));

        // The cast holds because the builder was constructed as a CdiGutterIconBuilder; the setter
        // chain only returns the base builder type.
        result.add(((CdiGutterIconBuilder<PsiElement>) builder).createCdiGroupRelatedLineMarkerInfo(element));
    }


    /**
     * Mirror of addOutjectedGutterIcon for the injected side: the owner is a PSI element rather
     * than UAST, so it uses the PSI overload of getIdentifyingElement.
     */
    private static void addInjectedBeanGutterIcon(Collection<? super RelatedItemLineMarkerInfo<?>> result, PsiModifierListOwner psiIdentifier, NotNullLazyValue<Collection<? extends PsiElement>> targets) {
        NavigationGutterIconBuilder<PsiElement> builder =
                new CdiGutterIconBuilder<>(JavaUltimateIcons.Cdi.Gutter.ShowAutowiredDependencies)
                        .setPresentationProvider(target -> CdiBundle.message("gutter.navigate.method.injections.action"))
                        .setTargets(targets)
                        .setPopupTitle(CdiBundle.message("gutter.choose.bean"))
                        .setTargetRenderer(InjectedBeansCellRenderer::new)
                        .setTooltipText(CdiBundle.message("gutter.navigate.method.injections.tooltip"))
                        .setEmptyPopupText(CdiBundle.message("gutter.navigate.method.injections.empty"));

        // The builder is created before this check, so an owner with no identifier still costs the
        // builder setup but adds nothing.
        PsiElement identifier = getIdentifyingElement(psiIdentifier);
        if (identifier != null) {
            result.add(((CdiGutterIconBuilder<PsiElement>) builder).createCdiGroupRelatedLineMarkerInfo(identifier));
        }
    }

    /**
     * Declarations resolve to the source PSI of their UAST anchor, and call expressions to the
     * source PSI of their method identifier. Any other element, or one lacking these, yields null.
     */
    private static @Nullable PsiElement getIdentifyingElement(@NotNull UElement uElement) {
        if (uElement instanceof UDeclaration && ((UDeclaration) uElement).getUastAnchor() != null) {
            return ((UDeclaration) uElement).getUastAnchor().getSourcePsi();
        }
        if (uElement instanceof UCallExpression && ((UCallExpression) uElement).getMethodIdentifier() != null) {
            return ((UCallExpression) uElement).getMethodIdentifier().getSourcePsi();
        }

        return null;
    }

    /**
     * Tries UAST conversion first so non-Java sources anchor correctly, then falls back to the PSI
     * name identifier when conversion gives no anchor.
     */
    private static PsiElement getIdentifyingElement(@NotNull PsiModifierListOwner psiIdentifier) {
        UDeclaration uDeclaration = UastContextKt.toUElement(psiIdentifier, UDeclaration.class);
        if (uDeclaration != null && uDeclaration.getUastAnchor() != null) {
            return uDeclaration.getUastAnchor().getSourcePsi();
        } else if (psiIdentifier instanceof PsiNameIdentifierOwner) {
            return ((PsiNameIdentifierOwner) psiIdentifier).getNameIdentifier();
        } else {
            return null;
        }
    }

    /**
     * Renders popup rows for the injected-bean marker. Beans registered through a method call are
     * PSI call expressions rather than named declarations, so their text and container come from
     * shared gutter utilities; all other targets use the default rendering.
     */
    private static class InjectedBeansCellRenderer extends PsiTargetPresentationRenderer<PsiElement> {
        @Override
        @NotNull
        public String getElementText(@NotNull PsiElement element) {
            // A call expression has no name of its own for the default renderer to show, so the
            // utility builds the row text from the call.
            if (element instanceof PsiMethodCallExpression) {
                return CdiGutterUtilsKt.getElementText((PsiMethodCallExpression) element);
            }
            return super.getElementText(element);
        }

        @Override
        @Nullable
        @Nls
        public String getContainerText(@NotNull PsiElement element) {
            // The container text for call targets comes from the same utility set, keeping both
            // columns consistent for call rows.
            if (element instanceof PsiMethodCallExpression) {
                return CdiGutterUtilsKt.getContainerText((PsiMethodCallExpression) element);
            }
            return super.getContainerText(element);
        }

        @Override
        protected Icon getIcon(@NotNull PsiElement element) {
            // Method call targets (e.g. addBean calls) are shown with a method reference icon
            if (element instanceof PsiMethodCallExpression) {
                return AllIcons.Nodes.MethodReference;
            }
            return super.getIcon(element);
        }
    }
}
