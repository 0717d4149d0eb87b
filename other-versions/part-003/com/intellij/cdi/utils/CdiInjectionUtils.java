/*
 * Finds CDI injection points and works out which beans each injection point would receive.
 * Injection points come from method and constructor parameters and from the JAM-modelled inject,
 * produces, observes and dispose elements, collected either per class or per module, and both
 * results are cached. Candidate beans for a point are first resolved by type through CdiManager.
 * filterDescriptors then narrows them through a fixed chain: container loading, default beans,
 * mocks, alternatives and, when requested, vetoed classes, bean discovery mode and beans.xml scan
 * excludes. Several of these steps read the module's beans.xml, or a jar's META-INF/beans.xml,
 * through the DOM model.
 */
package com.intellij.cdi.utils;

import com.intellij.cdi.beans.AbstractCdiBeanDescriptor;
import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.CdiBeanPsiClassDescriptor;
import com.intellij.cdi.beans.CdiCustomizationManager;
import com.intellij.cdi.beans.CdiCustomizationProvider;
import com.intellij.cdi.beans.CdiExtensionBeanDescriptor;
import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.constants.CdiAnnoConstants;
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
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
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
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.Function;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;
import com.intellij.util.xml.DomService;
import com.intellij.util.xml.DomUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.cdi.constants.CdiAnnoConstants.DELEGATE_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.DISPOSES_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.INJECT_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.NAMED_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.OBSERVES_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.OBSERVES_ASYNC_ANNOTATION;
import static com.intellij.cdi.utils.CdiVersion.CDI_1_1;

public final class CdiInjectionUtils {

    /**
     * A parameter or member carrying any of these annotations, in either the jakarta or the javax
     * namespace, is never treated as an injection point. These annotations mark event,
     * disposed-instance and decorator-delegate parameters.
     */
    private static final List<String> INJECTION_ANNOTATIONS_BLACKLIST = Arrays.asList(
            OBSERVES_ANNOTATION.jakarta(), OBSERVES_ANNOTATION.javax(),
            OBSERVES_ASYNC_ANNOTATION.jakarta(), OBSERVES_ASYNC_ANNOTATION.javax(),
            DISPOSES_ANNOTATION.jakarta(), DISPOSES_ANNOTATION.javax(),
            DELEGATE_ANNOTATION.jakarta(), DELEGATE_ANNOTATION.javax()
    );

    private CdiInjectionUtils() {}

    /**
     * Keeps the injection points of the given inject whose declared type is assignable from
     * psiType. A point typed Object therefore matches a String argument, but a point typed String
     * does not match Object. Points whose type does not resolve are skipped.
     */
    @NotNull
    public static Set<InjectionPointDescriptor> getInjectionPointOfType(@NotNull PsiType psiType,
                                                                        @NotNull CdiInject<?> inject) {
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

    /**
     * Every parameter becomes an injection point unless it directly carries a blacklisted
     * annotation; the flag 0 means no hierarchy check. For an observer method taking an observed
     * event and a service, only the service parameter is returned. The order follows the parameter
     * list.
     */
    public static List<InjectionPointDescriptor> getInjectionPoints(@NotNull PsiMethod method) {
        List<InjectionPointDescriptor> ips = new SmartList<>();
        for (PsiParameter psiParameter : method.getParameterList().getParameters()) {
            if (!AnnotationUtil.isAnnotated(psiParameter, INJECTION_ANNOTATIONS_BLACKLIST, 0)) {
                ips.add(new InjectionPointDescriptor(psiParameter));
            }
        }
        return ips;
    }

    public static boolean isInjectedMember(final PsiClass psiClass, final PsiModifierListOwner member) {
        if (AnnotationUtil.isAnnotated(member, INJECTION_ANNOTATIONS_BLACKLIST, 0)) {
            return false;
        }
        // @Inject is looked up in the namespace that fqn chooses for psiClass. CHECK_HIERARCHY
        // lets an annotation found through the member's hierarchy count as well.
        if (AnnotationUtil.isAnnotated(member, CdiAnnoConstants.INJECT_ANNOTATION.fqn(psiClass), AnnotationUtil.CHECK_HIERARCHY)) {
            return true;
        }
        // Without @Inject, a member only counts as injected when the customization for psiClass
        // enables injection by qualifier. Even then it needs at least one qualifier annotation.
        final CdiCustomizationProvider customization = CdiCustomizationManager.getCustomization(psiClass);
        if (customization != null && customization.isInjectByQualifierEnabled()) {
            PsiAnnotation[] qualifierAnnotations = CdiCommonUtils.getQualifierAnnotations(member);
            return qualifierAnnotations.length > 0;
        }
        return false;
    }

    /**
     * Cached per module and recomputed after any PSI change, because MODIFICATION_COUNT is the
     * only dependency. The scan covers the module together with its dependencies and libraries.
     */
    public static Set<InjectionPointDescriptor> getInjectionPoints(@NotNull final Module module) {
        return CachedValuesManager.getManager(module.getProject()).getCachedValue(module,
                () -> {
                    Set<InjectionPointDescriptor> ips = getInjectionPoints(module, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));
                    return CachedValueProvider.Result.create(ips, PsiModificationTracker.MODIFICATION_COUNT);
                });
    }

    /**
     * Merges injection points from every source the JAM model knows in scope into one HashSet. The
     * sources are implicit constructor injection (only when the module customization enables it),
     * inject elements, producer methods, and the non-blacklisted parameters of observer and
     * disposer methods.
     */
    public static Set<InjectionPointDescriptor> getInjectionPoints(@NotNull final Module module, @NotNull GlobalSearchScope scope) {
        Set<InjectionPointDescriptor> ips = new HashSet<>();
        final CdiJamModel model = CdiJamModel.getModel(module);

        final CdiCustomizationProvider customization = CdiCustomizationManager.getCustomization(module);
        if (customization != null && customization.isImplicitInjectionToConstructorEnabled()) {
            findInjectNonAnnotatedConstructors(model, scope)
                    .forEach(psiMethod -> ips.addAll(getInjectionPoints(psiMethod)));
        }

        for (CdiInject<?> inject : model.getInjects(scope)) {
            ips.addAll(inject.getInjectionPoints());
        }

        for (CdiProduces<?> produces : model.getProduces(scope)) {
            ips.addAll(produces.getInjectionPoints());
        }

        // Observer and disposer elements whose method no longer resolves contribute nothing.
        for (CdiObserves observes : model.getObserves(scope)) {
            final PsiMethod method = observes.getPsiMethod();
            if (method != null) {
                ips.addAll(getInjectionPoints(method));
            }
        }

        for (CdiDispose dispose : model.getDisposes(scope)) {
            final PsiMethod method = dispose.getPsiMethod();
            if (method != null) {
                ips.addAll(getInjectionPoints(method));
            }
        }

        return ips;
    }

    private static Stream<PsiMethod> findInjectNonAnnotatedConstructors(@NotNull final CdiJamModel model,
                                                                        @NotNull final GlobalSearchScope scope) {
        return model.findAnnotatedBeanClasses(scope)
                .flatMap(psiClass -> {
                    if (!CdiCommonUtils.isManagedBean(psiClass)) {
                        return Stream.empty();
                    }
                    final PsiMethod[] constructors = psiClass.getConstructors();
                    if (constructors.length == 0) {
                        return Stream.empty();
                    }
                    // findAny is enough here because only the presence of a target constructor
                    // matters, not which one it is.
                    final java.util.Optional<PsiMethod> targetConstructor =
                            Arrays.stream(constructors).filter(CdiInjectionUtils::isTargetConstructor).findAny();
                    if (targetConstructor.isPresent()) {
                        return Stream.empty();
                    }
                    //no injected constructors found. take the first
                    return Stream.of(constructors[0]);
                });
    }


    /**
     * Per-class counterpart of the module scan, cached on psiClass. Inject and produces members
     * come from JamService for this class only, and observer and disposer methods come from
     * CdiCommonUtils.
     */
    public static Set<InjectionPointDescriptor> getInjectionPoints(@NotNull final PsiClass psiClass) {
        return CachedValuesManager.getCachedValue(psiClass, () -> {

            Set<InjectionPointDescriptor> ips = new HashSet<>();

            final JamService service = JamService.getJamService(psiClass.getProject());
            List<CdiInject<?>> injects = service.getAnnotatedMembersList(psiClass, CdiInject.INJECT_JAM_KEY, 15);
            for (CdiInject<?> inject : injects) {
                ips.addAll(inject.getInjectionPoints());
            }

            List<CdiProduces<?>> produces = service.getAnnotatedMembersList(psiClass, CdiProduces.SEM_KEY, 15);
            for (CdiProduces<?> produce : produces) {
                ips.addAll(produce.getInjectionPoints());
            }

            final CdiCustomizationProvider customization = CdiCustomizationManager.getCustomization(psiClass);
            // Same first-constructor fallback as findInjectNonAnnotatedConstructors, except that
            // this path does not check isManagedBean.
            if (customization != null && customization.isImplicitInjectionToConstructorEnabled()) {

                final PsiMethod[] constructors = psiClass.getConstructors();
                if (constructors.length > 0
                        && Arrays.stream(constructors).noneMatch(CdiInjectionUtils::isTargetConstructor)) {
                    ips.addAll(getInjectionPoints(constructors[0]));
                }
            }

            final PsiMethod[] observesMethods = CdiCommonUtils.getObservesMethods(psiClass);
            for (PsiMethod psiMethod : observesMethods) {
                ips.addAll(getInjectionPoints(psiMethod));
            }
            final PsiMethod[] disposerMethods = CdiCommonUtils.getDisposerMethods(psiClass);
            for (PsiMethod disposerMethod : disposerMethods) {
                ips.addAll(getInjectionPoints(disposerMethod));
            }

            // The cache depends on the files that own the collected injection points. When none
            // are found it falls back to the class's own file, so edits to that file still
            // invalidate the value.
            Set<PsiFile> psiFiles = ContainerUtil.map2SetNotNull(ips, (Function<InjectionPointDescriptor, PsiFile>) ip -> {
                return ip.getOwner().getContainingFile();
            });
            // The cached set is wrapped as unmodifiable, so a caller that needs to add to it must
            // copy it first.
            return CachedValueProvider.Result.create(Collections.unmodifiableSet(ips),
                    psiFiles.isEmpty() ? Collections.singleton(psiClass.getContainingFile()) : psiFiles);
        });
    }

    private static boolean isTargetConstructor(PsiMethod constructorMethod ) {
        return constructorMethod.getParameterList().isEmpty() ||
                AnnotationUtil.isAnnotated(constructorMethod,
                        INJECT_ANNOTATION.fqn(constructorMethod), 0);
    }

    /**
     * Same assignability filter as getInjectionPointOfType, applied to a precomputed set such as
     * one returned by the module or class scans.
     */
    public static Set<InjectionPointDescriptor> getInjectionPoints(@NotNull PsiType psiType,
                                                                   @NotNull Set<? extends InjectionPointDescriptor> ipd) {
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
     * Resolves with all three optional filters switched on: vetoed classes, bean discovery mode
     * and scan excludes.
     */
    @NotNull
    public static Collection<CdiBeanDescriptor<?>> getInjectedBeans(@NotNull InjectionPointDescriptor ipd) {
        return getInjectedBeans(ipd, true, true, true);
    }

    /**
     * Passes the injection point's owner element and declared type to the owner-based overload.
     */
    @NotNull
    public static Collection<CdiBeanDescriptor<?>> getInjectedBeans(@NotNull InjectionPointDescriptor ipd, boolean checkVetoed, boolean checkDiscoveryMode, boolean checkExcludeFilters) {
        return getInjectedBeans(ipd.getOwner(), ipd.getType(), checkVetoed, checkDiscoveryMode, checkExcludeFilters);
    }

    /**
     * Extension bean descriptors always pass. Any other descriptor passes only when a containing
     * class is found and that class is neither vetoed nor inside a vetoed package, so a descriptor
     * with no identifying class is dropped. The result is a new set.
     */
    public static Collection<CdiBeanDescriptor<?>> filterVetoedBeans(@NotNull final Collection<? extends CdiBeanDescriptor<?>> allBeans,
                                                                     @NotNull final Module module) {
        return allBeans.stream()
                .filter(descriptor -> {
                    if (descriptor instanceof CdiExtensionBeanDescriptor) {
                        return true;
                    }
                    final PsiClass psiClass = getContainingClass(descriptor);
                    return psiClass != null && !isVetoedClass(module, psiClass);
                })
                .collect(Collectors.toSet());
    }

    /**
     * Splits the beans into jar beans and project beans because each group takes its discovery
     * mode from a different beans.xml. Jar beans use their own jar's META-INF/beans.xml, and
     * project beans use the module's beans.xml.
     */
    @NotNull
    public static Collection<CdiBeanDescriptor<?>> filterBeanDiscoveryMode(@NotNull final Collection<? extends CdiBeanDescriptor<?>> allBeans,
                                                                           @NotNull final Module module) {
        final Set<CdiBeanDescriptor<?>> productionDescriptors = new HashSet<>();
        final Set<CdiBeanDescriptor<?>> jarDescriptors = new HashSet<>();
        for (CdiBeanDescriptor<?> bean : allBeans) {
            if (isJarDescriptor(bean)) {
                jarDescriptors.add(bean);
            } else {
                productionDescriptors.add(bean);
            }
        }

        // all beans with named annotation or any other cdi bean discovery mode annotations
        final Collection<String> cdiBeansAnnotations = CdiCommonUtils.collectCdiBeansAnnotations(module);
        // The @Named annotation is taken out of the discovering annotations. In annotated mode, a
        // class whose only marker is @Named is therefore not discovered.
        final Collection<String> nonScannedBeanDiscoveryModeAnnos = getNonScannedBeanDiscoveryModeAnnos(module);
        cdiBeansAnnotations.removeAll(nonScannedBeanDiscoveryModeAnnos);

        final Set<CdiBeanDescriptor<?>> filtered = new HashSet<>();

        filtered.addAll(filterProductionBeanDescriptors(productionDescriptors, module, cdiBeansAnnotations));
        filtered.addAll(filterJarBeanDescriptors(jarDescriptors, cdiBeansAnnotations));

        return filtered;

    }

    /**
     * Judges each jar bean by the discovery mode of the jar that holds it. NONE drops the bean,
     * ALL keeps it, and ANNOTATED keeps it only when isAnnotatedToBeDiscovered accepts it. The
     * mode is looked up again for every bean.
     */
    private static Set<CdiBeanDescriptor<?>> filterJarBeanDescriptors(@NotNull final Set<? extends CdiBeanDescriptor<?>> jarBeans,
                                                                      @NotNull final Collection<String> cdiBeansAnnotations) {
        final Set<CdiBeanDescriptor<?>> filtered = new HashSet<>();
        for (CdiBeanDescriptor<?> jarBean : jarBeans) {
            BeanDiscoveryMode discoveryMode = getJarBeansDiscoveryMode(jarBean.getIdentifyingElement().getContainingFile());
            if (discoveryMode == BeanDiscoveryMode.NONE) {
                continue;
            }
            if (discoveryMode == BeanDiscoveryMode.ALL) {
                filtered.add(jarBean);
            } else if (discoveryMode == BeanDiscoveryMode.ANNOTATED && isAnnotatedToBeDiscovered(cdiBeansAnnotations, jarBean)) {
                filtered.add(jarBean);
            }
        }
        return filtered;
    }


    /**
     * Reads the discovery mode from META-INF/beans.xml at the root of the jar that holds
     * containingFile. Every fallback yields ANNOTATED: a null file, a non-jar file, a missing
     * beans.xml or one that is not an XmlFile. An invalid DOM gives null Beans, which
     * getBeansDiscoveryMode also maps to ANNOTATED.
     */
    @NotNull
    private static BeanDiscoveryMode getJarBeansDiscoveryMode(@Nullable final PsiFile containingFile) {
        if (containingFile != null) {
            VirtualFile virtualFile = containingFile.getVirtualFile();
            if (virtualFile != null) {
                VirtualFileSystem fileFileSystem = virtualFile.getFileSystem();
                if (fileFileSystem instanceof JarFileSystem) {
                    VirtualFile root = VfsUtilCore.getRootFile(virtualFile);
                    VirtualFile beansXmlVF = root.findFileByRelativePath("META-INF/beans.xml");
                    if (beansXmlVF != null) {
                        final PsiFile file = containingFile.getManager().findFile(beansXmlVF);
                        if (file instanceof XmlFile) {
                            return getBeansDiscoveryMode(getBeans((XmlFile) file));
                        }
                    }
                }
            }
        }
        return BeanDiscoveryMode.ANNOTATED;
    }

    /**
     * Returns the root Beans DOM element of the file. It returns null for a null file, for a file
     * without a Beans DOM element, and for one whose element is no longer valid.
     */
    @Nullable
    public static Beans getBeans(@Nullable XmlFile file) {
        if (file == null) return null;

        DomFileElement<Beans> fileElement = DomManager.getDomManager(file.getProject()).getFileElement(file, Beans.class);
        return fileElement != null && fileElement.isValid() ? fileElement.getRootElement() : null;
    }


    /**
     * Filters project beans by the discovery mode in the module's beans.xml. NONE yields an empty
     * set, ALL returns allBeans itself, and ANNOTATED keeps only the beans
     * isAnnotatedToBeDiscovered accepts. An empty input is returned as is, without reading
     * beans.xml.
     */
    @NotNull
    public static Set<CdiBeanDescriptor<?>> filterProductionBeanDescriptors(@NotNull final Set<CdiBeanDescriptor<?>> allBeans,
                                                                            @NotNull final Module module,
                                                                            @NotNull final Collection<String> cdiBeansAnnotations) {
        if (allBeans.isEmpty()) {
            return allBeans;
        }
        final BeanDiscoveryMode value = getBeanDiscoveryMode(module);
        if (value == BeanDiscoveryMode.NONE) {
            return Collections.emptySet();
        } else if (value == BeanDiscoveryMode.ALL) {
            return allBeans;
        }
        final Set<CdiBeanDescriptor<?>> filtered = new HashSet<>();
        for (CdiBeanDescriptor<?> beanDescriptor : allBeans) {
            if (isAnnotatedToBeDiscovered(cdiBeansAnnotations, beanDescriptor)) {
                filtered.add(beanDescriptor);
            }
        }

        return filtered;
    }

    /**
     * A member passes when it carries any of the listed annotations. A class also passes, even
     * without such an annotation, when it is an EJB or a JPA entity. Any other identifying element
     * never passes.
     */
    public static boolean isAnnotatedToBeDiscovered(@NotNull Collection<String> cdiBeansAnnotations, CdiBeanDescriptor<?> beanDescriptor) {
        PsiElement identifyingElement = beanDescriptor.getIdentifyingElement();
        if (identifyingElement instanceof PsiMember
                && AnnotationUtil
                .findAnnotations((PsiModifierListOwner) identifyingElement, cdiBeansAnnotations).length > 0) {
            return true;
        }
        if (identifyingElement instanceof PsiClass
                && (CdiManagedBeanValidationUtils.isEjbBean((PsiClass) identifyingElement)
                || CdiManagedBeanValidationUtils.isJpaEntity((PsiClass) identifyingElement))) {
            return true;
        }
        return false;
    }

    /**
     * A bean counts as a jar bean when its file lives in the jar file system. Beans with no file
     * or no virtual file are treated as project beans.
     */
    private static boolean isJarDescriptor(final CdiBeanDescriptor<?> bean) {
        final PsiFile file = bean.getIdentifyingElement().getContainingFile();
        if (file == null) {
            return false;
        }
        final VirtualFile virtualFile = file.getVirtualFile();
        return virtualFile != null && virtualFile.getFileSystem() instanceof JarFileSystem;
    }

    private static Collection<String> getNonScannedBeanDiscoveryModeAnnos(@NotNull Module module) {
        return Collections.singleton(NAMED_ANNOTATION.fqn(module));
    }

    /**
     * Returns the discovery mode of the beans.xml that getBeansXml picks. When no single file is
     * chosen, the null result maps to ANNOTATED.
     */
    @NotNull
    public static BeanDiscoveryMode getBeanDiscoveryMode(@NotNull Module module) {
        Beans xml = getBeansXml(module);
        return getBeansDiscoveryMode(xml);
    }

    /**
     * Maps a beans.xml root to a discovery mode. Examples: bean-discovery-mode="all" gives ALL,
     * and a value that does not parse gives ANNOTATED. A file with neither a mode nor a version
     * attribute gives ALL. A version attribute without a mode, or null beans, gives ANNOTATED.
     */
    @NotNull
    public static BeanDiscoveryMode getBeansDiscoveryMode(@Nullable final Beans beans) {
        if (beans != null) {
            if (DomUtil.hasXml(beans.getBeanDiscoveryMode())) {
                BeanDiscoveryMode discoveryMode = beans.getBeanDiscoveryMode().getValue();
                return discoveryMode != null ? discoveryMode : BeanDiscoveryMode.ANNOTATED;
            }

            // neither a discovery mode nor a version attribute
            if (!DomUtil.hasXml(beans.getVersion())) {
                return BeanDiscoveryMode.ALL;
            }
        }

        return BeanDiscoveryMode.ANNOTATED;
    }

    /**
     * Drops beans whose containing class's qualified name matches an exclude name from any scan
     * element of the module's beans.xml. Each name is treated as an Ant-style pattern and
     * converted to a regex. When there is no beans.xml or no usable pattern, allBeans itself is
     * returned.
     */
    @NotNull
    public static Collection<CdiBeanDescriptor<?>> filterScanExcludedBeans(@NotNull Collection<CdiBeanDescriptor<?>> allBeans, @NotNull Module module) {
        final Beans beans = getBeansXml(module);
        if (beans != null) {
            final Set<Pattern> patterns = new HashSet<>();
            for (Scan scan : beans.getScans()) {
                for (Exclude exclude : scan.getExcludes()) {
                    String text = exclude.getName().getRawText();
                    // Excludes without name text are skipped. A name whose converted regex fails
                    // to compile is ignored without any report.
                    if (text != null) {
                        try {
                            String regexp = FileUtil.convertAntToRegexp(text);
                            patterns.add(Pattern.compile(regexp));
                        } catch (PatternSyntaxException ignored) {
                        }
                    }
                }
            }

            // Once any pattern exists, descriptors without a containing class are dropped as well,
            // not only the ones that match.
            if (patterns.size() != 0) {
                final Set<CdiBeanDescriptor<?>> filtered = new HashSet<>();
                for (CdiBeanDescriptor<?> descriptor : allBeans) {
                    final PsiClass psiClass = getContainingClass(descriptor);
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
     * Returns the identifying element itself when it is a class, or the class containing it when
     * it is a member. For any other element, including null, it returns null.
     */
    private static PsiClass getContainingClass(final CdiBeanDescriptor<?> descriptor) {
        PsiElement identifyingElement = descriptor.getIdentifyingElement();
        return (identifyingElement instanceof PsiClass) ?
                (PsiClass) identifyingElement :
                identifyingElement instanceof PsiMember ?
                        ((PsiMember) identifyingElement).getContainingClass() :
                        null;
    }

    /**
     * matches() must cover the whole qualified name, not just a substring. A class without a
     * qualified name, such as an anonymous class, is never excluded.
     */
    private static boolean isExcludeClass(final Set<Pattern> patterns, final PsiClass psiClass) {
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
     * for classes which can be injectable
     */
    public static boolean canBeInjected(@NotNull PsiClass psiClass, @NotNull Module module) {
        // Checks the class as a bean on its own. It must be a managed bean and not vetoed, and a
        // descriptor built for it must then survive the full filter chain with all three optional
        // checks on.
        if (!isManagedBean(psiClass)) {
            return false;
        }
        if (isVetoedClass(module, psiClass)) {
            return false;
        }
        final Set<CdiBeanDescriptor<?>> descriptors = Collections.singleton(CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass));
        Collection<CdiBeanDescriptor<?>> filtered = filterDescriptors(module, descriptors, true, true, true);
        return filtered.size() > 0;
    }

    /**
     * All three conditions must hold. The class is not a parameterized type; it is concrete, a
     * decorator or annotated as a custom bean; and it is not a non-static inner class.
     */
    public static boolean isManagedBean(@NotNull PsiClass psiClass) {
        return !CdiManagedBeanValidationUtils.isParameterizedType(psiClass) &&
                //not allowed generic managed beans, let simple beans which are existed in jee spec
                (CdiManagedBeanValidationUtils.isConcreteClass(psiClass)
                || CdiManagedBeanValidationUtils.isDecoratorClass(psiClass)
                || CdiManagedBeanValidationUtils.isAnnotatedAsCustomBean(psiClass)) &&
                !CdiManagedBeanValidationUtils.isNonStaticInner(psiClass);
    }

    /**
     * Picks the root of the module's beans.xml DOM.
     */
    @Nullable
    private static Beans getBeansXml(@NotNull Module module) {
        List<DomFileElement<Beans>> models = DomService.getInstance()
                .getFileElements(Beans.class, module.getProject(), module.getModuleContentScope());
        // A single Beans file in the module content is used whatever its file name.
        if (models.size() == 1) {
            return models.iterator().next().getRootElement();
        }

        // prefer beans.xml outside test sources, otherwise a single one in test sources
        Set<DomFileElement<Beans>> beansXmlModelsInTests = new HashSet<>();
        // Otherwise the first file named beans.xml outside test sources wins. Failing that,
        // exactly one beans.xml in test sources is used, and anything else gives null. Example:
        // two test beans.xml files and none in production give null.
        for (DomFileElement<Beans> model : models) {
            XmlFile file = model.getFile();
            if ("beans.xml".equals(file.getName())) {
                if (!ProjectRootsUtil.isInTestSource(file)) {
                    return model.getRootElement();
                } else {
                    beansXmlModelsInTests.add(model);
                }
            }
        }

        return beansXmlModelsInTests.size() == 1 ? beansXmlModelsInTests.iterator().next().getRootElement() : null;
    }

    public static boolean isVetoedClass(@NotNull final Module module, @NotNull PsiClass psiClass) {
        // check if a class or a class package is vetoed
        if (AnnotationUtil.isAnnotated(psiClass, CdiAnnoConstants.VETOED_ANNOTATION.fqn(module), AnnotationUtil.CHECK_HIERARCHY)) {
            return true;
        }
        JavaPsiFacade facade = JavaPsiFacade.getInstance(module.getProject());
        for (PsiPackage vetoedPackage : CdiCommonUtils.getVetoedPackages(module)) {
            if (facade.isInPackage(psiClass, vetoedPackage)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Elements outside any module resolve to an empty set. Otherwise candidates are resolved
     * purely by type and then narrowed by filterDescriptors with the given switches.
     */
    @NotNull
    public static Collection<CdiBeanDescriptor<?>> getInjectedBeans(@NotNull PsiModifierListOwner owner, PsiType type, boolean checkVetoed, boolean checkDiscoveryMode, boolean checkExcludeFilters) {
        final Module module = ModuleUtilCore.findModuleForPsiElement(owner);
        if (module == null) {
            return Collections.emptySet();
        }
        final Set<CdiBeanDescriptor<?>> allBeans = getInjectedBeans(owner, module, type);
        return filterDescriptors(module, allBeans, checkVetoed, checkDiscoveryMode, checkExcludeFilters);
    }

    /**
     * The order matters. The container, default and mock steps run before alternatives are chosen,
     * so an alternative only competes with beans that survived those steps. The vetoed,
     * discovery-mode and exclude filters run last, and only when enabled. Each step returns either
     * a new collection or the collection it was given.
     */
    private static Collection<CdiBeanDescriptor<?>> filterDescriptors(final Module module,
                                                                      final Collection<CdiBeanDescriptor<?>> allBeans,
                                                                      final boolean checkVetoed,
                                                                      final boolean checkDiscoveryMode,
                                                                      final boolean checkExcludeFilters) {
        Collection<CdiBeanDescriptor<?>> filtered;
        filtered = filterUnsatisfiedDescriptors(allBeans);
        filtered = resolveDefaultBeans(filtered);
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
        return filtered;
    }

    /**
     * The LinkedHashSet keeps the input order and collapses equal descriptors.
     */
    private static Set<CdiBeanDescriptor<?>> filterUnsatisfiedDescriptors(@NotNull final Collection<? extends CdiBeanDescriptor<?>> beans) {
        // keeps only the beans loaded into the container
        return new LinkedHashSet<>(ContainerUtil.filter(beans, CdiInjectionUtils::isLoadedInContainer));
    }

    /**
     * Beans with no identifying element are kept. So are beans whose module fails the
     * isCdiInstalled check for CDI_1_1.
     */
    private static boolean isLoadedInContainer(@NotNull CdiBeanDescriptor<?> descriptor) {
        PsiElement identifyingElement = descriptor.getIdentifyingElement();
        if (identifyingElement == null) return true;

        Module module = ModuleUtilCore.findModuleForPsiElement(identifyingElement);
        if (!CdiCommonUtils.isCdiInstalled(module, CDI_1_1)) {
            return true;
        }

        // CDI 1.1 without beans.xml: only an implicit bean archive is loaded
        if (DomService.getInstance()
                .getFileElements(Beans.class, module.getProject(), module.getModuleContentScope()).isEmpty()) {
            // With CDI 1.1 and no beans.xml in the module content, the bean is kept only when the
            // module has an implicit archive. This lookup runs for every descriptor.
            return CdiCommonUtils.hasImplicitArchive(module);
        }
        return true;
    }

    /**
     * Prefers the non-default beans if there are any.
     */
    private static Collection<CdiBeanDescriptor<?>> resolveDefaultBeans(@NotNull Collection<CdiBeanDescriptor<?>> beans) {
        // Example: {A default, B} gives {B}. {A default, C default} gives back the input
        // unchanged, because dropping every default would leave nothing to inject.
        if (beans.stream().noneMatch(CdiBeanDescriptor::isDefault)) {
            return beans;
        }

        final Collection<CdiBeanDescriptor<?>> nonDefaultBeans
                = beans.stream().filter(it -> !it.isDefault()).collect(Collectors.toSet());

        if (nonDefaultBeans.isEmpty()) {
            return beans;
        }

        return nonDefaultBeans;
    }

    /**
     * Mock beans are not picked for injection.
     */
    private static Collection<CdiBeanDescriptor<?>> excludeMocks(@NotNull Collection<CdiBeanDescriptor<?>> beans) {
        // Unlike default beans, mocks are removed even when nothing is left, so {M mock} gives an
        // empty set.
        if (beans.stream().noneMatch(CdiBeanDescriptor::isMock)) {
            return beans;
        }

        return beans.stream()
                .filter(it -> !it.isMock())
                .collect(Collectors.toSet());
    }

    /**
     * Only AbstractCdiBeanDescriptor beans whose annotated item is marked as an alternative count
     * as alternatives. Every other descriptor is a non-alternative.
     */
    private static Collection<CdiBeanDescriptor<?>> chooseAlternatives(@NotNull final Collection<? extends CdiBeanDescriptor<?>> allBeans,
                                                                       @NotNull final Module module) {
        final Set<AbstractCdiBeanDescriptor<?>> alternatives = new HashSet<>();
        final Set<CdiBeanDescriptor<?>> nonAlternatives = new HashSet<>();
        for (CdiBeanDescriptor<?> descriptor : allBeans) {
            if (descriptor instanceof AbstractCdiBeanDescriptor) {
                PsiMember annotatedItem = ((AbstractCdiBeanDescriptor<?>) descriptor).getAnnotatedItem();
                if (CdiCommonUtils.isAlternativeAnnotated(annotatedItem)) {
                    alternatives.add((AbstractCdiBeanDescriptor<?>) descriptor);
                    continue;
                }
            }
            nonAlternatives.add(descriptor);
        }

        //there are no injected bean which can have alternatives. return all filtered before
        if (alternatives.size() == 0) {
            return nonAlternatives;
        }

        //If alternatives require beans.xml:
        //1. use the alternatives registered in beans.xml
        //2. otherwise return the non-alternative beans

        //Otherwise:
        //1. a single alternative is injected
        //2. of several alternatives the one with the greatest priority is injected
        //3. alternatives with equal top priority are all injected

        CdiCustomizationProvider customization = CdiCustomizationManager.getCustomization(module);
        // A module with no customization counts as requiring beans.xml.
        boolean alternativesRequireBeansXml = customization == null || customization.isAlternativeRequiresBeansXml();
        if (alternativesRequireBeansXml) {
            // When alternatives need beans.xml, only the ones registered there win. If none are
            // registered, every alternative is dropped and the non-alternatives are returned.
            Collection<CdiBeanDescriptor<?>> result = collectAlternativesRegisteredInXml(module, alternatives);
            if (!result.isEmpty()) {
                return result;
            }

            return nonAlternatives;
        }

        // From here on, the non-alternatives are dropped because at least one alternative exists.
        if (alternatives.size() == 1) {

            return Collections.singleton(alternatives.iterator().next());
        }

        final JamService jamService = JamService.getJamService(module.getProject());
        // Sorted by priority, highest first, and an alternative with no Priority counts as 0.
        // Example: priorities 10, 10 and 5 give both beans with 10, while 20 and 10 give only the
        // 20 one.
        final List<Pair<? extends AbstractCdiBeanDescriptor<?>, Integer>> prioritizedAlternatives =
                alternatives.stream()
                        .map(alternative -> new Pair<>(alternative, getAlternativePriority(jamService, alternative)))
                        .sorted((c1, c2) -> Integer.compare(c2.second, c1.second))
                        .collect(Collectors.toList());

        final int topPriority = prioritizedAlternatives.get(0).second;
        // Index 1 exists because this path is reached only with at least two alternatives.
        if (Objects.equals(topPriority, prioritizedAlternatives.get(1).second)) {
            return prioritizedAlternatives.stream()
                    .filter(p -> p.second == topPriority)
                    .map(p -> p.first)
                    .collect(Collectors.toList());
        } else {
            //choose one with the greatest priority
            return Collections.singleton(prioritizedAlternatives.get(0).first);
        }
    }

    /**
     * Reads the priority value from the Priority JAM element on the annotated item. Items without
     * one get 0, so any explicit priority above 0 outranks them.
     */
    private static int getAlternativePriority(JamService jamService, AbstractCdiBeanDescriptor<?> alternative) {
        PsiMember item = alternative.getAnnotatedItem();
        Priority priority = jamService.getJamElement(Priority.JAM_KEY, item);
        if (priority == null) return 0;

        return priority.getPriority();
    }

    /**
     * Walks every alternatives element of the module's beans.xml and returns an empty list when
     * there is no beans.xml or nothing matches.
     */
    private static Collection<CdiBeanDescriptor<?>> collectAlternativesRegisteredInXml(@NotNull final Module module, @NotNull Collection<AbstractCdiBeanDescriptor<?>> alternatives) {
        Beans beans = getBeansXml(module);
        if (beans != null) {
            Set<CdiBeanDescriptor<?>> result = new HashSet<>();
            for (Alternatives definedAlternatives : beans.getAlternativeses()) {
                // Class entries match a descriptor by the qualified name of its class: the
                // annotated class for class descriptors, otherwise the member's containing class.
                // Blank entries are ignored.
                for (AlternativeClass alternativeClass : definedAlternatives.getClasses()) {
                    String alternativeClassFQN = alternativeClass.getStringValue();
                    if (!StringUtil.isEmptyOrSpaces(alternativeClassFQN)) {

                        for (CdiBeanDescriptor<?> beanDescriptor : alternatives) {
                            if (beanDescriptor instanceof CdiExtensionBeanDescriptor) { // extension beans are skipped
                                continue;
                            }
                            final PsiClass psiClass =
                                    beanDescriptor instanceof CdiBeanPsiClassDescriptor ?
                                            ((CdiBeanPsiClassDescriptor) beanDescriptor).getAnnotatedItem() :
                                            ((AbstractCdiBeanDescriptor) beanDescriptor).getAnnotatedItem().getContainingClass();
                            if (psiClass != null && alternativeClassFQN.equals(psiClass.getQualifiedName())) {
                                result.add(beanDescriptor);
                            }
                        }

                    }
                }

                // Stereotype entries match any alternative directly annotated with that
                // stereotype. Extension beans are not skipped here.
                for (StereotypeClass stereotypeClass : definedAlternatives.getStereotypes()) {
                    String stereotypeClassValue = stereotypeClass.getStringValue();
                    if (stereotypeClassValue != null) {
                        for (AbstractCdiBeanDescriptor<?> beanDescriptor : alternatives) {
                            PsiMember psiMember = beanDescriptor.getAnnotatedItem();
                            if (AnnotationUtil.isAnnotated(psiMember, stereotypeClassValue, 0)) {
                                result.add(beanDescriptor);
                            }
                        }
                    }
                }
            }

            if (result.size() > 0) {
                return result;
            }
        }

        return Collections.emptyList();

    }

    /**
     * Resolves candidates only by type through CdiManager, and none of the filters above are
     * applied.
     */
    public static Set<CdiBeanDescriptor<?>> getInjectedBeans(@NotNull final PsiModifierListOwner psiMember,
                                                             @NotNull final Module module,
                                                             final PsiType type) {
        return CdiManager.resolveBeanByType(psiMember, module, type);
    }

}
