/*
 * Finds CDI injection points, works out which bean descriptors satisfy them, and gathers all beans
 * of a module. Injection points come from the JAM model: @Inject members, producers, observer and
 * disposer parameters, and an implicit constructor when a customization allows one. Each point's
 * type is resolved to candidates by CdiManager, then narrowed by filterDescriptors, which applies
 * container-loading, mock, alternative, veto, discovery-mode, scan-exclude and default-bean rules
 * in that order. The module's beans.xml, read through the DOM model, drives discovery mode,
 * alternatives and exclusions. Several results live in platform cached values tied to a module or
 * class, so callers must not modify what the cached methods return.
 */
package com.intellij.cdi.utils;

import com.intellij.cdi.beans.AbstractCdiBeanDescriptor;
import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.CdiBeanPsiClassDescriptor;
import com.intellij.cdi.beans.CdiCustomizationManager;
import com.intellij.cdi.beans.CdiCustomizationProvider;
import com.intellij.cdi.beans.CdiExtensionBeanDescriptor;
import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.jam.CdiJamModel;
import com.intellij.cdi.jam.events.CdiObserves;
import com.intellij.cdi.jam.inject.CdiInject;
import com.intellij.cdi.jam.lifecycle.CdiDispose;
import com.intellij.cdi.jam.priority.Priority;
import com.intellij.cdi.jam.producers.CdiProduces;
import com.intellij.cdi.manager.CdiDescriptorsFactory;
import com.intellij.cdi.manager.CdiManager;
import com.intellij.cdi.model.xml.AlternativeClass;
import com.intellij.cdi.model.xml.Alternatives;
import com.intellij.cdi.model.xml.BeanDiscoveryMode;
import com.intellij.cdi.model.xml.Beans;
import com.intellij.cdi.model.xml.Exclude;
import com.intellij.cdi.model.xml.Scan;
import com.intellij.cdi.model.xml.StereotypeClass;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.ide.projectView.impl.ProjectRootsUtil;
import com.intellij.jam.JamService;
import com.intellij.java.analysis.OuterModelsModificationTrackerManager;
import com.intellij.java.library.JavaLibraryModificationTracker;
import com.intellij.microservices.jvm.cache.ScopedCacheValueHolders;
import com.intellij.microservices.jvm.cache.SourceLibSearchProvider;
import com.intellij.microservices.jvm.cache.UastCachedSearchUtils;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.roots.TestSourcesFilter;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.AnnotatedMembersSearch;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.SmartList;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.DomService;
import com.intellij.util.xml.DomUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.uast.UDeclaration;
import org.jetbrains.uast.UMethod;

import static com.intellij.cdi.beans.CdiCustomizationManager.getCustomBeanAnnotations;
import static com.intellij.cdi.constants.CdiAnnoConstants.DELEGATE_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.DISPOSES_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.INJECT_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.NAMED_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.OBSERVES_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.OBSERVES_ASYNC_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.PRODUCES_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.VETOED_ANNOTATION;
import static com.intellij.cdi.manager.CdiManager.IMPLICIT_PRODUCES_ANNOTATIONS;
import static com.intellij.cdi.utils.CdiCommonUtils.getBeanDefiningAnnotations;
import static com.intellij.cdi.utils.CdiCommonUtils.getDisposerMethods;
import static com.intellij.cdi.utils.CdiCommonUtils.getObservesMethods;
import static com.intellij.cdi.utils.CdiCommonUtils.getQualifierAnnotations;
import static com.intellij.cdi.utils.CdiCommonUtils.getVetoedPackages;
import static com.intellij.cdi.utils.CdiManagedBeanValidationUtils.isParameterizedType;
import static com.intellij.codeInsight.AnnotationUtil.CHECK_HIERARCHY;
import static com.intellij.codeInsight.AnnotationUtil.findAnnotations;
import static com.intellij.util.containers.ContainerUtil.exists;
import static com.intellij.util.containers.ContainerUtil.filter;
import static com.intellij.util.containers.ContainerUtil.flatMap;
import static com.intellij.util.containers.ContainerUtil.map2SetNotNull;
import static com.intellij.util.containers.ContainerUtil.mapNotNull;
import static java.util.Collections.emptyList;
import static java.util.Collections.emptySet;
import static java.util.Collections.singleton;

public final class CdiInjectionUtils {

    /**
     * Cache provider whose computation collects the class and producer bean descriptors declared
     * with bean-defining annotations in the scope it is handed. It is read through
     * getAnnotatedBeans(Module).
     */
    private static final SourceLibSearchProvider<List<CdiBeanDescriptor<? extends PsiElement>>, Module> ANNOTATED_BEANS_CACHE_KEY =
            new SourceLibSearchProvider<>("ANNOTATED_CDI_BEANS_CACHE", (project, module, scope) -> getAnnotatedBeans(module, scope));

    /**
     * Cache provider whose computation resolves, with every filter on, the beans that satisfy each
     * injection point found in the scope it is handed. It is read by getAllBeans.
     */
    private static final SourceLibSearchProvider<List<CdiBeanDescriptor<?>>, Module> INJECTED_BEANS_CACHE_KEY =
            new SourceLibSearchProvider<>("ANNOTATED_CDI_BEANS_CACHE", (project, module, scope) -> getInjectedBeans(module, scope));

    private static final List<String> INJECTION_ANNOTATIONS_BLACKLIST =
            Arrays.asList(OBSERVES_ANNOTATION.jakarta(), OBSERVES_ANNOTATION.javax(),
                    OBSERVES_ASYNC_ANNOTATION.jakarta(), OBSERVES_ASYNC_ANNOTATION.javax(),
                    DISPOSES_ANNOTATION.jakarta(), DISPOSES_ANNOTATION.javax(),
                    DELEGATE_ANNOTATION.jakarta(), DELEGATE_ANNOTATION.javax());


    private CdiInjectionUtils() {
    }

    /**
     * Keeps the points of inject whose declared type can accept a value of psiType. For psiType
     * String, a point typed Object is kept and a point typed String is kept. For psiType Object, a
     * point typed String is not kept. Points with no resolved type are dropped, and the result is
     * a new mutable set.
     */
    @NotNull
    public static Set<InjectionPointDescriptor> getInjectionPointOfType(@NotNull PsiType psiType, @NotNull CdiInject<?> inject) {
        Set<InjectionPointDescriptor> ipsByType = new HashSet<>();
        List<InjectionPointDescriptor> injectionPoints = inject.getInjectionPoints();
        for (InjectionPointDescriptor descriptor : injectionPoints) {
            PsiType injectionPointType = descriptor.getType();
            if (injectionPointType != null && injectionPointType.isAssignableFrom(psiType)) {
                ipsByType.add(descriptor);
            }
        }

        return ipsByType;
    }

    public static List<InjectionPointDescriptor> getInjectionPoints(@NotNull PsiMethod method) {
        List<InjectionPointDescriptor> ips = new SmartList<>();
        for (PsiParameter psiParameter : method.getParameterList().getParameters()) {
            if (!AnnotationUtil.isAnnotated(psiParameter, INJECTION_ANNOTATIONS_BLACKLIST, 0)) {
                InjectionPointDescriptor descriptor = InjectionPointDescriptor.of(psiParameter);
                if (descriptor != null) {
                    ips.add(descriptor);
                }
            }
        }
        return ips;
    }

    public static boolean isInjectedMember(PsiClass psiClass, PsiModifierListOwner member) {
        if (AnnotationUtil.isAnnotated(member, INJECTION_ANNOTATIONS_BLACKLIST, 0)) return false;
        if (AnnotationUtil.isAnnotated(member, INJECT_ANNOTATION.fqn(psiClass), CHECK_HIERARCHY)) return true;

        if (member instanceof PsiField || member instanceof PsiParameter) {
            CdiCustomizationProvider customization = CdiCustomizationManager.getCustomization(psiClass);
            if (customization != null && customization.isInjectByQualifierEnabled()) {
                PsiAnnotation[] qualifierAnnotations = getQualifierAnnotations(member);
                return qualifierAnnotations.length > 0;
            }
        }

        return false;
    }

    /**
     * Module-wide injection points, cached on the module. The search covers modules depending on
     * this one together with its own dependencies and libraries. The value is recomputed only when
     * the outer-models tracker or the Java library tracker changes.
     */
    public static Set<InjectionPointDescriptor> getInjectionPoints(@NotNull Module module) {
        return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> {
            GlobalSearchScope searchScope = GlobalSearchScope.moduleWithDependentsScope(module)
                    .union(GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));
            Set<InjectionPointDescriptor> ips = getInjectionPoints(module, searchScope);
            return CachedValueProvider.Result.create(ips,
                    OuterModelsModificationTrackerManager.getInstance(module.getProject()).getTracker(),
                    JavaLibraryModificationTracker.getInstance(module.getProject()));
        });
    }

    public static Set<InjectionPointDescriptor> getInjectionPoints(@NotNull Module module, @NotNull GlobalSearchScope scope) {
        Set<InjectionPointDescriptor> ips = new HashSet<>();
        CdiJamModel model = CdiJamModel.getModel(module);

        CdiCustomizationProvider customization = CdiCustomizationManager.getCustomization(module);
        if (customization != null && customization.isImplicitInjectionToConstructorEnabled()) {
            findInjectNonAnnotatedConstructors(model, scope).forEach(psiMethod -> ips.addAll(getInjectionPoints(psiMethod)));
        }

        for (CdiInject<?> inject : model.getInjects(scope)) {
            ips.addAll(inject.getInjectionPoints());
        }
        for (CdiProduces<?> produces : model.getProduces(scope)) {
            ips.addAll(produces.getInjectionPoints());
        }
        // Observer and disposer elements whose PsiMethod is no longer available are skipped
        // instead of causing a failure.
        for (CdiObserves observes : model.getObserves(scope)) {
            PsiMethod method = observes.getPsiMethod();
            if (method != null) {
                ips.addAll(getInjectionPoints(method));
            }
        }
        for (CdiDispose dispose : model.getDisposes(scope)) {
            PsiMethod method = dispose.getPsiMethod();
            if (method != null) {
                ips.addAll(getInjectionPoints(method));
            }
        }
        return ips;
    }


    private static Stream<PsiMethod> findInjectNonAnnotatedConstructors(@NotNull CdiJamModel model,
                                                                        @NotNull GlobalSearchScope scope) {
        return model.findAnnotatedBeanClasses(scope).flatMap(psiClass -> {
            if (!CdiCommonUtils.isManagedBean(psiClass)) return Stream.empty();
            PsiMethod[] constructors = psiClass.getConstructors();
            if (constructors.length == 0 || exists(constructors, CdiInjectionUtils::isTargetConstructor)) {
                return Stream.empty();
            }
            return Stream.of(constructors[0]);
        });
    }

    /**
     * Per-class injection points, cached on the class itself. Unlike the module version, the
     * implicit constructor is added only when the module discovery mode is ANNOTATED and the class
     * carries a bean-defining or custom bean annotation. Being a managed bean is not enough here.
     */
    public static Set<InjectionPointDescriptor> getInjectionPoints(@NotNull PsiClass psiClass) {
        return CachedValuesManager.getCachedValue(psiClass, () -> {
            Set<InjectionPointDescriptor> ips = new HashSet<>();

            JamService service = JamService.getJamService(psiClass.getProject());
            for (CdiInject<?> inject : service.getAnnotatedMembersList(psiClass, CdiInject.INJECT_JAM_KEY, 15)) {
                ips.addAll(inject.getInjectionPoints());
            }
            for (CdiProduces<?> produces : service.getAnnotatedMembersList(psiClass, CdiProduces.SEM_KEY, 15)) {
                ips.addAll(produces.getInjectionPoints());
            }

            Module module = ModuleUtilCore.findModuleForPsiElement(psiClass);
            CdiCustomizationProvider customization = CdiCustomizationManager.getCustomization(module);
            if (customization != null && customization.isImplicitInjectionToConstructorEnabled()) {
                PsiMethod[] constructors = psiClass.getConstructors();
                boolean hasConstructors = constructors.length > 0;
                boolean hasInjectAnnotatedConstructor = exists(constructors, CdiInjectionUtils::isTargetConstructor);
                // Uses the same rule as isTargetConstructor: a class with no constructors, or with
                // a no-argument or @Inject constructor, gets no implicit constructor point.
                if (hasConstructors && !hasInjectAnnotatedConstructor) {
                    if (getBeanDiscoveryMode(module) == BeanDiscoveryMode.ANNOTATED) {
                        boolean isBeanAnnotated = AnnotationUtil.isAnnotated(psiClass, getBeanDefiningAnnotations(module), 0) ||
                                AnnotationUtil.isAnnotated(psiClass, getCustomBeanAnnotations(module), 0);
                        if (isBeanAnnotated) {
                            ips.addAll(getInjectionPoints(constructors[0]));
                        }
                    }
                }
            }

            for (PsiMethod observesMethod: getObservesMethods(psiClass)) {
                ips.addAll(getInjectionPoints(observesMethod));
            }

            for (PsiMethod disposerMethod: getDisposerMethods(psiClass)) {
                ips.addAll(getInjectionPoints(disposerMethod));
            }

            // The cache depends on the files that own the found points, so an edit to any of them
            // drops the value. When no point was found, the class's own file is used instead, so
            // the entry still expires when that file is edited.
            Set<PsiFile> psiFiles = map2SetNotNull(ips, ip -> ip.getOwner().getContainingFile());
            List<Object> dependencies = new ArrayList<>();
            if (psiFiles.isEmpty()) {
                dependencies.add(psiClass.getContainingFile());
            }
            else {
                dependencies.addAll(psiFiles);
            }
            dependencies.add(JavaLibraryModificationTracker.getInstance(psiClass.getProject()));
            dependencies.add(OuterModelsModificationTrackerManager.getInstance(psiClass.getProject()).getTracker());

            // The set is wrapped read-only because the same instance is handed to every caller
            // until the cache is invalidated.
            return CachedValueProvider.Result.create(Collections.unmodifiableSet(ips), List.copyOf(dependencies));
        });
    }

    private static boolean isTargetConstructor(PsiMethod constructorMethod) {
        return constructorMethod.getParameterList().isEmpty() ||
                AnnotationUtil.isAnnotated(constructorMethod , INJECT_ANNOTATION.fqn(constructorMethod), 0);
    }

    /**
     * Applies the same assignability filter as getInjectionPointOfType, but to any given set of
     * points rather than to the points of one inject element.
     */
    public static Set<InjectionPointDescriptor> getInjectionPoints(@NotNull PsiType psiType, @NotNull Set<? extends InjectionPointDescriptor> ipd) {
        Set<InjectionPointDescriptor> result = new HashSet<>();
        for (InjectionPointDescriptor descriptor : ipd) {
            PsiType injectionPointType = descriptor.getType();
            if (injectionPointType != null && injectionPointType.isAssignableFrom(psiType)) {
                result.add(descriptor);
            }
        }
        return result;
    }


    /**
     * Resolves the beans for ipd with the vetoed, discovery-mode and scan-exclude filters all
     * enabled.
     */
    @NotNull
    public static Collection<CdiBeanDescriptor<?>> getInjectedBeans(@NotNull InjectionPointDescriptor ipd) {
        return getInjectedBeans(ipd, true, true, true);
    }

    /**
     * Delegates using the point's owner and declared type. A null type is passed to resolution
     * unchanged.
     */
    @NotNull
    public static Collection<CdiBeanDescriptor<?>> getInjectedBeans(@NotNull InjectionPointDescriptor ipd, boolean checkVetoed, boolean checkDiscoveryMode, boolean checkExcludeFilters) {
        return getInjectedBeans(ipd.getOwner(), ipd.getType(), checkVetoed, checkDiscoveryMode, checkExcludeFilters);
    }

    /**
     * Keeps extension-registered beans in all cases. Every other bean needs a containing class,
     * taken from the bean's element or the member's declaring class. Beans with no such class are
     * dropped, and so are beans whose class is vetoed in module.
     */
    public static Collection<CdiBeanDescriptor<?>> filterVetoedBeans(@NotNull Collection<? extends CdiBeanDescriptor<?>> allBeans,
                                                                     @NotNull Module module) {
        return filter(allBeans, descriptor -> {
            if (descriptor instanceof CdiExtensionBeanDescriptor) {
                return true;
            }

            PsiClass psiClass = getContainingClass(descriptor);
            return psiClass != null && !isVetoedClass(module, psiClass);
        });
    }

    @NotNull
    public static Collection<CdiBeanDescriptor<?>> filterBeanDiscoveryMode(@NotNull Collection<? extends CdiBeanDescriptor<?>> allBeans,
                                                                           @NotNull Module module) {
        List<CdiBeanDescriptor<?>> productionDescriptors = new ArrayList<>();
        List<CdiBeanDescriptor<?>> jarDescriptors = new ArrayList<>();
        for (CdiBeanDescriptor<?> bean : allBeans) {
            if (isJarDescriptor(bean)) {
                jarDescriptors.add(bean);
            } else {
                productionDescriptors.add(bean);
            }
        }

        // Copied into a new list before removeAll, so the collection returned by
        // collectCdiBeansAnnotations is not altered.
        Collection<String> cdiBeansAnnotations = new ArrayList<>(CdiCommonUtils.collectCdiBeansAnnotations(module));
        cdiBeansAnnotations.removeAll(getNonScannedBeanDiscoveryModeAnnos(module));

        List<CdiBeanDescriptor<?>> filtered = new ArrayList<>();
        filtered.addAll(filterProductionBeanDescriptors(productionDescriptors, module, cdiBeansAnnotations));
        filtered.addAll(filterJarBeanDescriptors(jarDescriptors, cdiBeansAnnotations));
        return filtered;
    }

    /**
     * Decides each JAR bean by the mode of its own archive. NONE drops it, ALL keeps it, and
     * ANNOTATED keeps it only if isAnnotatedToBeDiscovered accepts it. The mode is looked up again
     * for every bean, even for beans from the same archive.
     */
    private static Collection<CdiBeanDescriptor<?>> filterJarBeanDescriptors(@NotNull Collection<? extends CdiBeanDescriptor<?>> jarBeans,
                                                                             @NotNull Collection<String> cdiBeansAnnotations) {
        List<CdiBeanDescriptor<?>> filtered = new ArrayList<>();
        for (CdiBeanDescriptor<?> jarBean : jarBeans) {
            BeanDiscoveryMode discoveryMode = getJarBeansDiscoveryMode(jarBean.getIdentifyingElement().getContainingFile());
            if (discoveryMode == BeanDiscoveryMode.NONE) {
                continue;
            }
            if (discoveryMode == BeanDiscoveryMode.ALL) {
                filtered.add(jarBean);
                continue;
            }

            if (discoveryMode == BeanDiscoveryMode.ANNOTATED) {
                if (isAnnotatedToBeDiscovered(cdiBeansAnnotations, jarBean)) {
                    filtered.add(jarBean);
                }
            }
        }
        return filtered;
    }

    /**
     * Reads the discovery mode from META-INF/beans.xml at the root of the JAR holding
     * containingFile. Any break in that chain yields ANNOTATED: no file, a file not in a JAR, no
     * beans.xml, or a descriptor not parsed as XML.
     */
    @NotNull
    private static BeanDiscoveryMode getJarBeansDiscoveryMode(@Nullable PsiFile containingFile) {
        if (containingFile != null) {
            VirtualFile virtualFile = containingFile.getVirtualFile();
            if (virtualFile != null) {
                VirtualFileSystem fileSystem = virtualFile.getFileSystem();
                if (fileSystem instanceof JarFileSystem) {
                    VirtualFile root = VfsUtilCore.getRootFile(virtualFile);
                    VirtualFile beansXmlVF = root.findFileByRelativePath("META-INF/beans.xml");
                    if (beansXmlVF != null) {
                        PsiFile file = containingFile.getManager().findFile(beansXmlVF);
                        if (file instanceof XmlFile) {
                            Module module = ModuleUtilCore.findModuleForPsiElement(file);
                            return getBeansDiscoveryMode(getBeans((XmlFile) file), module);
                        }
                    }
                }
            }
        }
        return BeanDiscoveryMode.ANNOTATED;
    }

    /**
     * Returns the Beans DOM root for file. It returns null when file is null, when the file has no
     * Beans DOM element, or when that element is invalid.
     */
    @Nullable
    public static Beans getBeans(@Nullable XmlFile file) {
        if (file == null) return null;

        DomFileElement<Beans> fileElement = DomManager.getDomManager(file.getProject()).getFileElement(file, Beans.class);
        return fileElement != null && fileElement.isValid() ? fileElement.getRootElement() : null;
    }

    /**
     * Applies the module discovery mode to non-JAR beans. An empty input comes back as the same
     * collection. NONE gives an empty set, ALL returns the input unchanged, and ANNOTATED keeps
     * only beans accepted by isAnnotatedToBeDiscovered.
     */
    @NotNull
    public static Collection<CdiBeanDescriptor<?>> filterProductionBeanDescriptors(@NotNull Collection<CdiBeanDescriptor<?>> allBeans,
                                                                                   @NotNull Module module,
                                                                                   @NotNull Collection<String> cdiBeansAnnotations) {
        if (allBeans.isEmpty()) return allBeans;

        BeanDiscoveryMode value = getBeanDiscoveryMode(module);

        if (value == BeanDiscoveryMode.NONE) {
            return emptySet();
        }

        if (value == BeanDiscoveryMode.ALL) {
            return allBeans;
        }

        List<CdiBeanDescriptor<?>> filtered = new ArrayList<>();
        for (CdiBeanDescriptor<?> beanDescriptor : allBeans) {
            if (isAnnotatedToBeDiscovered(cdiBeansAnnotations, beanDescriptor)) {
                filtered.add(beanDescriptor);
            }
        }
        return filtered;
    }

    /**
     * A bean is discoverable in ANNOTATED mode when its identifying member directly carries any of
     * cdiBeansAnnotations. A class bean is also discoverable when the class is an EJB or a JPA
     * entity. Any other element kind, or a null identifying element, gives false.
     */
    public static boolean isAnnotatedToBeDiscovered(@NotNull Collection<String> cdiBeansAnnotations, CdiBeanDescriptor<?> beanDescriptor) {
        PsiElement identifyingElement = beanDescriptor.getIdentifyingElement();
        if (identifyingElement instanceof PsiMember &&
            findAnnotations((PsiModifierListOwner) identifyingElement, cdiBeansAnnotations).length > 0) {
            return true;
        }
        if (identifyingElement instanceof PsiClass) {
            if (CdiManagedBeanValidationUtils.isEjbBean((PsiClass) identifyingElement) ||
                CdiManagedBeanValidationUtils.isJpaEntity((PsiClass) identifyingElement)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the bean's element lives in a file on the JAR file system. Elements with no
     * containing file or no virtual file count as production code.
     */
    private static boolean isJarDescriptor(CdiBeanDescriptor<?> bean) {
        PsiFile file = bean.getIdentifyingElement().getContainingFile();
        if (file == null) {
            return false;
        }

        VirtualFile virtualFile = file.getVirtualFile();
        return (virtualFile != null && virtualFile.getFileSystem() instanceof JarFileSystem);
    }

    /**
     * Annotations that alone don't make a bean discoverable in the annotated discovery mode.
     */
    private static Collection<String> getNonScannedBeanDiscoveryModeAnnos(@NotNull Module module) {
        return Collections.singleton(NAMED_ANNOTATION.fqn(module));
    }

    /**
     * The module discovery mode, cached on the module. It is recomputed after any PSI change
     * because it depends on the contents of beans.xml.
     */
    @NotNull
    public static BeanDiscoveryMode getBeanDiscoveryMode(@NotNull Module module) {
        return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> {
            Beans xml = getBeansXml(module);
            return CachedValueProvider.Result.create(getBeansDiscoveryMode(xml, module), PsiModificationTracker.MODIFICATION_COUNT);
        });
    }

    /**
     *
     * @param beans can be null, if there is no beans definition in the module
     * @param module is null, if we have only beans without the module
     */
    @NotNull
    public static BeanDiscoveryMode getBeansDiscoveryMode(@Nullable Beans beans, @Nullable Module module) {
        // Precedence runs as follows. An explicit bean-discovery-mode attribute wins, with
        // ANNOTATED used when its value does not resolve. Failing that, a module with CDI 4.0 gets
        // ANNOTATED, and a beans.xml with no version attribute gets ALL. A versioned beans.xml
        // before 4.0, or no beans.xml at all, falls through to the customization default, or ALL
        // when there is no customization.
        if (beans != null) {
            if (DomUtil.hasXml(beans.getBeanDiscoveryMode())) {
                BeanDiscoveryMode discoveryMode = beans.getBeanDiscoveryMode().getValue();
                return discoveryMode != null ? discoveryMode : BeanDiscoveryMode.ANNOTATED;
            }

            if (CdiCommonUtils.isCdiInstalled(module, CdiVersion.CDI_4_0)) {
                return BeanDiscoveryMode.ANNOTATED;
            }

            if (!DomUtil.hasXml(beans.getVersion())) {
                return BeanDiscoveryMode.ALL;
            }
        }

        CdiCustomizationProvider cdiCustomizationProvider = CdiCustomizationManager.getCustomization(module);
        if (cdiCustomizationProvider == null) {
            return BeanDiscoveryMode.ALL;
        }
        return cdiCustomizationProvider.getDefaultBeanDiscoveryMode();
    }

    /**
     * Drops beans whose class name matches an exclude entry in the <scan> sections of the module
     * beans.xml. Each exclude name is read as an Ant-style pattern and converted to a regular
     * expression; names that fail to compile are ignored. With no beans.xml, or no usable pattern,
     * the input is returned as it is.
     */
    @NotNull
    public static Collection<CdiBeanDescriptor<?>> filterScanExcludedBeans(@NotNull Collection<CdiBeanDescriptor<?>> allBeans, @NotNull Module module) {
        Beans beans = getBeansXml(module);
        if (beans != null) {

            HashSet<Pattern> patterns = new HashSet<>();
            for (Scan scan : beans.getScans()) {

                for (Exclude exclude : scan.getExcludes()) {
                    String text = exclude.getName().getRawText();
                    if (text != null) {
                        try {
                            final String regexp = FileUtil.convertAntToRegexp(text);
                            patterns.add(Pattern.compile(regexp));
                        }
                        catch (PatternSyntaxException e) {
                            // this is ok
                        }
                    }
                }
            }

            if (!patterns.isEmpty()) {
                List<CdiBeanDescriptor<?>> filtered = new ArrayList<>();
                for (CdiBeanDescriptor<?> descriptor : allBeans) {
                    // Once any pattern exists, beans with no containing class are dropped as well,
                    // not only the matching ones.
                    PsiClass psiClass = getContainingClass(descriptor);
                    if (psiClass != null && !isExcludeClass(patterns, psiClass)) {
                        filtered.add(descriptor);
                    }
                }

                return filtered;
            }
        }

        return allBeans;
    }

    /**
     * The class behind a bean: the element itself when it is a class, the declaring class for
     * members such as producer methods and fields, and null otherwise.
     */
    private static PsiClass getContainingClass(CdiBeanDescriptor<?> descriptor) {
        PsiElement identifyingElement = descriptor.getIdentifyingElement();
        if (identifyingElement instanceof PsiClass) {
            return (PsiClass) identifyingElement;
        }

        return identifyingElement instanceof PsiMember ? ((PsiMember) identifyingElement).getContainingClass() : null;
    }

    /**
     * The whole qualified name must match a pattern, since matches is used rather than find.
     * Classes without a qualified name are never excluded.
     */
    private static boolean isExcludeClass(Set<Pattern> patterns, PsiClass psiClass) {
        String qualifiedName = psiClass.getQualifiedName();
        if (qualifiedName != null) {
            for (Pattern pattern : patterns) {
               if (pattern.matcher(qualifiedName).matches()) {
                   return true;
               }
            }

        }
        return false;
    }

    /**
     * Checks whether psiClass would survive resolution as a bean on its own. It must be a managed
     * bean and not vetoed, and its class descriptor must then pass filterDescriptors with the
     * vetoed, discovery-mode and exclude checks on.
     */
    public static boolean canBeInjected(@NotNull PsiClass psiClass, @NotNull Module module) {
        if (!isManagedBean(psiClass)) return false;
        if (isVetoedClass(module, psiClass)) return false;

        Set<CdiBeanDescriptor<?>> descriptors = Collections.singleton(CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass));

        return !filterDescriptors(module, descriptors, true, true, true).isEmpty();
    }

    /**
     * Checks the shape of a managed bean: not a parameterized type, and either concrete, a
     * decorator or custom-annotated as a bean, and not a non-static inner class.
     */
    public static boolean isManagedBean(@NotNull PsiClass psiClass) {
        return !isParameterizedType(psiClass) && (CdiManagedBeanValidationUtils.isConcreteClass(psiClass) ||
                                                  CdiManagedBeanValidationUtils.isDecoratorClass(psiClass) ||
                                                  CdiManagedBeanValidationUtils.isAnnotatedAsCustomBean(psiClass)) &&
               !CdiManagedBeanValidationUtils.isNonStaticInner(psiClass);
    }

    /**
     * Picks the module beans descriptor from its content scope. A single Beans DOM file is
     * returned whatever its name. With several, the first file named beans.xml outside test
     * sources wins. Failing that, a test-source beans.xml is used only if it is the only one;
     * otherwise, including when there are none, the result is null.
     */
    @Nullable
    private static Beans getBeansXml(@NotNull Module module) {
        List<DomFileElement<Beans>> models = DomService.getInstance().getFileElements(Beans.class, module.getProject(), module.getModuleContentScope());

        if (models.size() == 1) return models.iterator().next().getRootElement();

        Set<DomFileElement<Beans>> beansXmlModelsInTests = new HashSet<>();

        for (DomFileElement<Beans> model : models) {
            XmlFile file = model.getFile();
            if ("beans.xml".equals(file.getName())) {
                if (!ProjectRootsUtil.isInTestSource(file)) return model.getRootElement();
                beansXmlModelsInTests.add(model);
            }
        }

        return beansXmlModelsInTests.size() == 1 ? beansXmlModelsInTests.iterator().next().getRootElement() : null;
    }

    public static boolean isVetoedClass(@NotNull Module module, @NotNull PsiClass psiClass) {
        if (AnnotationUtil.isAnnotated(psiClass, VETOED_ANNOTATION.fqn(module), CHECK_HIERARCHY)) return true;

        JavaPsiFacade facade = JavaPsiFacade.getInstance(module.getProject());
        for (PsiPackage vetoedPackage : getVetoedPackages(module)) {
            if (facade.isInPackage(psiClass, vetoedPackage)) return true;
        }

        return false;
    }

    /**
     * Full resolution for an owner. The owner's module scopes the type lookup, and an owner
     * outside any module yields an empty set.
     */
    @NotNull
    public static Collection<CdiBeanDescriptor<?>> getInjectedBeans(@NotNull PsiModifierListOwner owner,
                                                                    PsiType type,
                                                                    boolean checkVetoed,
                                                                    boolean checkDiscoveryMode,
                                                                    boolean checkExcludeFilters) {
        Module module = ModuleUtilCore.findModuleForPsiElement(owner);
        if (module == null) return emptySet();

        return filterDescriptors(module, getInjectedBeans(owner, module, type), checkVetoed, checkDiscoveryMode, checkExcludeFilters);
    }

    /**
     * The order of the chain shapes the outcome. Alternatives are chosen before the vetoed,
     * discovery-mode and exclude filters run, so non-alternatives already set aside are not
     * brought back if a chosen alternative is dropped later. Default-bean resolution runs last, so
     * a default bean is removed only when a non-default bean survived every earlier step.
     */
    private static Collection<CdiBeanDescriptor<?>> filterDescriptors(Module module,
                                                                      Collection<CdiBeanDescriptor<?>> allBeans,
                                                                      boolean checkVetoed,
                                                                      boolean checkDiscoveryMode,
                                                                      boolean checkExcludeFilters) {
        Collection<CdiBeanDescriptor<?>> filtered = filterUnsatisfiedDescriptors(allBeans);
        filtered = excludeMocks(filtered);
        filtered = chooseAlternatives(filtered, module);

        if (checkVetoed) {
            filtered = filterVetoedBeans(filtered, module);
        }

        if (checkDiscoveryMode) {
            filtered = filterBeanDiscoveryMode(filtered, module);
        }

        if (checkExcludeFilters) {
            filtered = filterScanExcludedBeans(filtered, module);
        }

        filtered = resolveDefaultBeans(filtered);
        return filtered;
    }

    /**
     * Keeps the beans whose module would load them into the container, as decided by
     * isLoadedInContainer.
     */
    private static Collection<CdiBeanDescriptor<?>> filterUnsatisfiedDescriptors(@NotNull Collection<? extends CdiBeanDescriptor<?>> beans) {
        return filter(beans, CdiInjectionUtils::isLoadedInContainer);
    }

    /**
     * A bean in a module with CDI 1.1 or later and no beans descriptor in its content counts only
     * if the module has an implicit bean archive. Beans are kept when they have no identifying
     * element, lie outside a module, sit in an older CDI module, or sit in a module with a beans
     * descriptor.
     */
    private static boolean isLoadedInContainer(@NotNull CdiBeanDescriptor<?> descriptor) {
        PsiElement identifyingElement = descriptor.getIdentifyingElement();
        if (identifyingElement != null) {
            Module module = ModuleUtilCore.findModuleForPsiElement(identifyingElement);
            if (module != null && CdiCommonUtils.isCdiInstalled(module, CdiVersion.CDI_1_1)) {
                List<DomFileElement<Beans>> fileElements = DomService.getInstance()
                        .getFileElements(Beans.class, module.getProject(), module.getModuleContentScope());
                if (fileElements.isEmpty()) return CdiCommonUtils.hasImplicitArchive(module);
            }
        }

        return true;
    }

    /**
     * If at least one bean is default and at least one is not, only the non-default beans are
     * returned. When none or all are default, the input comes back unchanged. Example:
     * {DefaultImpl (default), CustomImpl} gives {CustomImpl}, while {DefaultImpl} alone stays as
     * it is.
     */
    private static Collection<CdiBeanDescriptor<?>> resolveDefaultBeans(@NotNull Collection<CdiBeanDescriptor<?>> beans) {
        if (!exists(beans, CdiBeanDescriptor::isDefault)) return beans;

        Collection<CdiBeanDescriptor<?>> nonDefaultBeans = beans.stream().filter(it -> !it.isDefault()).collect(Collectors.toSet());
        if (nonDefaultBeans.isEmpty()) return beans;
        return nonDefaultBeans;
    }

    /**
     * Removes every mock bean once any is present; otherwise the input instance is returned
     * untouched. The filtered result is a set, so duplicates in the input collapse.
     */
    private static Collection<CdiBeanDescriptor<?>> excludeMocks(@NotNull Collection<CdiBeanDescriptor<?>> beans) {
        if (!exists(beans, CdiBeanDescriptor::isMock)) return beans;

        return beans.stream().filter(it -> !it.isMock()).collect(Collectors.toSet());
    }

    private static Collection<CdiBeanDescriptor<?>> chooseAlternatives(@NotNull Collection<? extends CdiBeanDescriptor<?>> allBeans, @NotNull Module module) {
        Set<AbstractCdiBeanDescriptor<?>> alternatives = new HashSet<>();
        Set<CdiBeanDescriptor<?>> nonAlternatives = new HashSet<>();
        for (CdiBeanDescriptor<?> descriptor : allBeans) {
            if (descriptor instanceof AbstractCdiBeanDescriptor<?> absDescriptor) {
                PsiMember annotatedItem = absDescriptor.getAnnotatedItem();
                if (CdiCommonUtils.isAlternativeAnnotated(annotatedItem)) {
                    alternatives.add((AbstractCdiBeanDescriptor<?>) descriptor);
                    continue;
                }
            }
            nonAlternatives.add(descriptor);
        }

        if (alternatives.isEmpty()) {
            return nonAlternatives;
        }

        CdiCustomizationProvider customization = CdiCustomizationManager.getCustomization(module);
        boolean alternativesRequireBeansXml = customization == null || customization.isAlternativeRequiresBeansXml();

        if (alternativesRequireBeansXml) {
            // We use beans.xml as statement of alternatives
            Collection<CdiBeanDescriptor<?>> result = collectAlternativesRegisteredInXml(module, alternatives);
            if (!result.isEmpty()) {
                return result;
            }
            return nonAlternatives;
        }

        if (alternatives.size() == 1) {
            return singleton(alternatives.iterator().next());
        }

        JamService jamService = JamService.getJamService(module.getProject());

        // Sorted by priority from highest to lowest, with a missing @Priority counted as 0.
        List<Pair<? extends AbstractCdiBeanDescriptor<?>, Integer>> prioritizedAlternatives = alternatives
                .stream().map(alternative -> new Pair<>(alternative, getAlternativePriority(jamService, alternative)))
                .sorted((c1, c2) -> Integer.compare(c2.getSecond(), c1.getSecond()))
                .collect(Collectors.toList());

        // A tie at the top returns all the tied alternatives. Example: priorities 100, 100 and 10
        // give both beans with 100; priorities 100 and 50 give only the first. Index 1 exists
        // because this point is reached only with two or more alternatives.
        int topPriority = prioritizedAlternatives.get(0).getSecond();
        if (Objects.equals(topPriority, prioritizedAlternatives.get(1).getSecond())) {
            return prioritizedAlternatives
                    .stream()
                    .filter(p -> p.getSecond() == topPriority)
                    .map(p -> p.getFirst())
                    .collect(Collectors.toList());
        }

        return singleton(prioritizedAlternatives.get(0).getFirst());
    }

    /**
     * Reads the JAM Priority element of the alternative's annotated item and returns its value, or
     * 0 when there is none.
     */
    private static int getAlternativePriority(JamService jamService, AbstractCdiBeanDescriptor<?> alternative) {
        PsiMember item = alternative.getAnnotatedItem();
        Priority priority = jamService.getJamElement(Priority.JAM_KEY, item);
        if (priority == null) {
            return 0;
        }
        return priority.getPriority();
    }

    /**
     * Collects the alternatives enabled by the module beans.xml. Under each <alternatives> entry,
     * listed class names match by qualified class name. Listed stereotypes match alternatives
     * whose annotated item is directly annotated with that stereotype. No match, or no beans.xml,
     * returns an empty list, so the caller falls back to the non-alternatives.
     */
    private static Collection<CdiBeanDescriptor<?>> collectAlternativesRegisteredInXml(@NotNull Module module,
                                                                                       @NotNull Collection<AbstractCdiBeanDescriptor<?>> alternatives) {
        Beans beans = getBeansXml(module);
        if (beans != null) {

            Set<CdiBeanDescriptor<?>> result = new HashSet<>();

            for (Alternatives definedAlternatives : beans.getAlternativeses()) {

                for (AlternativeClass alternativeClass : definedAlternatives.getClasses()) {
                    // beans of the listed class are enabled as alternatives
                    String alternativeClassFQN = alternativeClass.getStringValue();
                    if (StringUtil.isEmptyOrSpaces(alternativeClassFQN)) continue;

                    for (CdiBeanDescriptor<?> beanDescriptor : alternatives) {
                        if (beanDescriptor instanceof CdiExtensionBeanDescriptor) continue;
                        // For class descriptors, the class is the annotated item itself; for other
                        // descriptors, such as producers, it is the class declaring the annotated
                        // member. Extension descriptors are skipped only in class matching, and
                        // the stereotype loop below still checks them.
                        PsiClass psiClass = beanDescriptor instanceof CdiBeanPsiClassDescriptor
                                ? ((CdiBeanPsiClassDescriptor) beanDescriptor).getAnnotatedItem()
                                : ((AbstractCdiBeanDescriptor<?>)beanDescriptor).getAnnotatedItem().getContainingClass();

                        if (psiClass != null && alternativeClassFQN.equals(psiClass.getQualifiedName())) {
                            result.add(beanDescriptor);
                        }
                    }
                }

                for (StereotypeClass stereotypeClass : definedAlternatives.getStereotypes()) {
                    String stereotypeClassValue = stereotypeClass.getStringValue();
                    if (stereotypeClassValue == null) continue;

                    for (AbstractCdiBeanDescriptor<?> beanDescriptor : alternatives) {
                        PsiMember psiMember = beanDescriptor.getAnnotatedItem();
                        if (AnnotationUtil.isAnnotated(psiMember, stereotypeClassValue, 0)) {
                            result.add(beanDescriptor);
                        }
                    }
                }
            }
            if (!result.isEmpty()) {
                return result;
            }
        }

        return emptyList();
    }

    /**
     * Resolves candidates by type through CdiManager. A point in test sources may see test beans,
     * while a point in production code sees only beans outside test sources.
     */
    public static Set<CdiBeanDescriptor<?>> getInjectedBeans(@NotNull PsiModifierListOwner psiMember,
                                                             @NotNull Module module, PsiType type) {
        Set<CdiBeanDescriptor<?>> descriptors = CdiManager.resolveBeanByType(psiMember, module, type);
        return isInTestSources(psiMember) ? descriptors : filterNonTestsDescriptors(descriptors);
    }

    @NotNull
    private static Set<CdiBeanDescriptor<?>> filterNonTestsDescriptors(@NotNull Collection<CdiBeanDescriptor<?>> injectedBeans) {
        return injectedBeans.stream()
                .filter(descriptor -> !isInTestSources(descriptor.getIdentifyingElement()))
                .collect(Collectors.toSet());
    }

    /**
     * Decides by the virtual file of the element's containing file, using the project's
     * test-sources filter.
     */
    private static boolean isInTestSources(@NotNull PsiElement psiElement) {
        PsiFile psiFile = psiElement.getContainingFile();
        final VirtualFile file = psiFile.getVirtualFile();

        return TestSourcesFilter.isTestSources(file, psiElement.getProject());
    }

    /**
     * True only when the module customization enables implicit producers and the method carries
     * one of IMPLICIT_PRODUCES_ANNOTATIONS, looked up without checking the hierarchy.
     */
    public static boolean isImplicitProducerMethod(PsiMethod psiMethod) {
        Module module = ModuleUtilCore.findModuleForPsiElement(psiMethod);
        CdiCustomizationProvider cdiCustomizationProvider = CdiCustomizationManager.getCustomization(module);
        if (cdiCustomizationProvider != null && cdiCustomizationProvider.isImplicitProducesEnabled()) {
            return exists(IMPLICIT_PRODUCES_ANNOTATIONS, anno -> anno.isAnnotated(psiMethod, 0));
        }
        return false;
    }

    public static boolean isProducer(@NotNull UDeclaration uDeclaration) {
        return exists(uDeclaration.getUAnnotations(), uAnno -> Objects.equals(uAnno.getQualifiedName(), PRODUCES_ANNOTATION.javax()) ||
                Objects.equals(uAnno.getQualifiedName(), PRODUCES_ANNOTATION.jakarta()));
    }

    /**
     * UAST counterpart of the PsiMethod check, with the module passed in. An annotation matches
     * when its qualified name equals the javax or jakarta name of any implicit-producer
     * annotation.
     */
    public static boolean isImplicitProducerMethod(@NotNull UMethod uMethod, @NotNull Module module) {
        CdiCustomizationProvider cdiCustomizationProvider = CdiCustomizationManager.getCustomization(module);
        if (cdiCustomizationProvider != null && cdiCustomizationProvider.isImplicitProducesEnabled()) {
            return exists(uMethod.getUAnnotations(),
                    uAnno -> exists(IMPLICIT_PRODUCES_ANNOTATIONS,
                            anno -> Objects.equals(anno.javax(), uAnno.getQualifiedName()) ||
                                    Objects.equals(anno.jakarta(), uAnno.getQualifiedName()))
            );
        }
        return false;
    }

    /**
     * The union of the beans that satisfy some injection point and the beans declared with
     * bean-defining annotations, both read through module-scoped caches. The set removes beans
     * found by both sources.
     */
    public static Set<CdiBeanDescriptor<? extends PsiElement>> getAllBeans(@NotNull Module module) {
        Set<CdiBeanDescriptor<?>> beans = new HashSet<>();

        beans.addAll(UastCachedSearchUtils.computeWithCache(
                ScopedCacheValueHolders.asCacheValueHolder(module),
                INJECTED_BEANS_CACHE_KEY
        ));
        beans.addAll(getAnnotatedBeans(module));

        // An unchecked double cast between wildcard forms of the same element type; the contents
        // of the set are not changed.
        return (Set<CdiBeanDescriptor<? extends PsiElement>>) (Set<?>) beans;
    }

    /**
     * A cached lookup whose computation is getAnnotatedBeans(Module, GlobalSearchScope), run
     * through ANNOTATED_BEANS_CACHE_KEY with the scope supplied by the cache provider.
     */
    public static List<CdiBeanDescriptor<? extends PsiElement>> getAnnotatedBeans(@NotNull Module module) {
        return UastCachedSearchUtils.computeWithCache(
                ScopedCacheValueHolders.asCacheValueHolder(module),
                ANNOTATED_BEANS_CACHE_KEY
        );
    }


    /**
     * Resolves each injection point in scope with all filters on and concatenates the results. The
     * list can repeat a bean that satisfies several points.
     */
    private static List<CdiBeanDescriptor<?>> getInjectedBeans(@NotNull Module module, @NotNull GlobalSearchScope scope) {
        List<CdiBeanDescriptor<?>> injectedBeans = new ArrayList<>();
        for (InjectionPointDescriptor injectionPoint : CdiInjectionUtils.getInjectionPoints(module, scope)) {
            injectedBeans.addAll(CdiInjectionUtils.getInjectedBeans(injectionPoint));
        }

        return injectedBeans;
    }

    /**
     * For each bean-defining annotation class, finds the members annotated with it in scope and
     * turns them into descriptors, dropping null descriptors. When there are no bean-defining
     * annotations, an empty list is returned without searching.
     */
    private static List<CdiBeanDescriptor<? extends PsiElement>> getAnnotatedBeans(@NotNull Module module, @NotNull GlobalSearchScope scope) {
        List<PsiClass> beanDefiningAnnotations = CdiCommonUtils.collectBeanDefiningAnnotations(module);
        if (beanDefiningAnnotations.isEmpty()) return Collections.emptyList();

        return flatMap(beanDefiningAnnotations, annoPsiClass -> {
            Collection<PsiMember> annotatedPsiMembers = AnnotatedMembersSearch.search(annoPsiClass, scope).findAll();
            return mapNotNull(annotatedPsiMembers, CdiInjectionUtils::createBeanDescriptor);
        });
    }

    /**
     * Annotated classes become class bean descriptors, and any other annotated member becomes a
     * producer descriptor.
     */
    private static CdiBeanDescriptor<? extends PsiElement> createBeanDescriptor(@NotNull PsiMember psiMember) {
        if (psiMember instanceof PsiClass psiClass) {
            return CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass);
        }

        return CdiDescriptorsFactory.createProducerCdiBeanDescriptor(psiMember);
    }
}
