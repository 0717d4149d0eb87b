/*
 * Finds CDI injection points and works out which beans can satisfy each one. Injection points come
 * from the JAM model: inject members, producer, observer and disposer parameters, and, when a
 * customization allows it, one constructor without @Inject. They are gathered per module or per
 * class and cached against file and classpath trackers. The candidate beans for a point come from
 * type resolution, or from implicit beans when none resolve. They then pass through a fixed chain:
 * generated classes, modules without beans.xml, mocks, alternatives, vetoed classes, discovery
 * mode, beans.xml scan excludes, and default beans. Discovery mode, alternatives and excludes read
 * the module's beans.xml as chosen by getBeansXml.
 */
package com.intellij.cdi.utils;

import com.intellij.cdi.beans.AbstractCdiBeanDescriptor;
import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.CdiBeanPsiClassDescriptor;
import com.intellij.cdi.beans.CdiCustomizationManager;
import com.intellij.cdi.beans.CdiCustomizationProvider;
import com.intellij.cdi.beans.CdiExtensionBeanDescriptor;
import com.intellij.cdi.beans.CdiImplicitBeansProvider;
import com.intellij.cdi.beans.ImplicitBeanDescriptor;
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
import com.intellij.util.containers.ContainerUtil;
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
import org.jetbrains.annotations.Unmodifiable;
import org.jetbrains.uast.UDeclaration;
import org.jetbrains.uast.UMethod;

@SuppressWarnings("UnstableApiUsage")
public final class CdiInjectionUtils {

  /**
   * Module-scoped cache of descriptors for every member that carries a bean-defining annotation.
   * UastCachedSearchUtils supplies the module and scope, the project argument is ignored, and the
   * work is done by the private getAnnotatedBeans(Module, GlobalSearchScope).
   */
  private static final SourceLibSearchProvider<List<CdiBeanDescriptor<? extends PsiElement>>, Module> ANNOTATED_BEANS_CACHE_KEY =
    new SourceLibSearchProvider<>("ANNOTATED_CDI_BEANS_CACHE", (project, module, scope) -> getAnnotatedBeans(module, scope));
  /**
   * Module-scoped cache of the filtered candidate beans of every injection point found in the
   * scope. The list can hold the same bean several times; getAllBeans merges these into a set.
   */
  private static final SourceLibSearchProvider<List<CdiBeanDescriptor<?>>, Module> INJECTED_BEANS_CACHE_KEY =
    new SourceLibSearchProvider<>("ANNOTATED_CDI_BEANS_CACHE", (project, module, scope) -> getInjectedBeans(module, scope));

  /**
   * Holds both the javax and jakarta names of each annotation. A parameter or member annotated
   * with any of them is never an injection point: getInjectionPoints(PsiMethod) skips such
   * parameters and isInjectedMember returns false for them.
   */
  private static final List<String> INJECTION_ANNOTATIONS_BLACKLIST = Arrays.asList(
    CdiAnnoConstants.OBSERVES_ANNOTATION.jakarta(),
    CdiAnnoConstants.OBSERVES_ANNOTATION.javax(),
    CdiAnnoConstants.OBSERVES_ASYNC_ANNOTATION.jakarta(),
    CdiAnnoConstants.OBSERVES_ASYNC_ANNOTATION.javax(),
    CdiAnnoConstants.DISPOSES_ANNOTATION.jakarta(),
    CdiAnnoConstants.DISPOSES_ANNOTATION.javax(),
    CdiAnnoConstants.DELEGATE_ANNOTATION.jakarta(),
    CdiAnnoConstants.DELEGATE_ANNOTATION.javax());

  /**
   * Static helpers only; the private constructor blocks instantiation.
   */
  private CdiInjectionUtils() {
  }

  /**
   * Keeps the inject member's points whose declared type accepts psiType. With psiType ArrayList,
   * a point of type List matches and a point of type String does not. Points with a null type are
   * skipped, and the set merges equal descriptors.
   */
  @NotNull
  public static Set<InjectionPointDescriptor> getInjectionPointOfType(@NotNull PsiType psiType, final @NotNull CdiInject<?> inject) {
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
   * Returns one descriptor per parameter, in parameter order. Parameters with a blacklisted
   * annotation are skipped; with flags 0 only annotations on the parameter itself are checked.
   * Parameters for which InjectionPointDescriptor.of returns null are dropped, so a method with no
   * parameters yields an empty list.
   */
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

  /**
   * Whether the member is an injection point: annotated with {@code @Inject}, or, where the customization allows it,
   * a field or parameter carrying a qualifier annotation.
   */
  @SuppressWarnings({"SimplifiableIfStatement", "RedundantIfStatement"})
  public static boolean isInjectedMember(PsiClass psiClass, PsiModifierListOwner member) {

    /**
     * members with an observer, disposer or delegate annotation (see {@link #INJECTION_ANNOTATIONS_BLACKLIST}) are never injected
     */
    if (AnnotationUtil.isAnnotated(member, INJECTION_ANNOTATIONS_BLACKLIST, 0)) return false;

    /**
     * check direct "@Inject"
     */
    if (AnnotationUtil.isAnnotated(member, CdiAnnoConstants.INJECT_ANNOTATION.fqn(psiClass), AnnotationUtil.CHECK_HIERARCHY)) {
      return true;
    }

    // Injection by qualifier alone applies only to fields and parameters; a method or constructor
    // reaches true only through the @Inject check above.
    if (member instanceof PsiField || member instanceof PsiParameter) {
      CdiCustomizationProvider customization = CdiCustomizationManager.getCustomization(psiClass);
      // The customization is looked up from the class, not the member. Without a customization, or
      // with the flag off, the method falls through to false even when qualifiers are present.
      if (customization != null && customization.isInjectByQualifierEnabled()) {
        //let's get all qualifiers. If we have at least one - then it's OK. In this case - it should be injected
        PsiAnnotation[] qualifierAnnotations = CdiCommonUtils.getQualifierAnnotations(member);
        return qualifierAnnotations.length > 0;
      }
    }

    return false;
  }

  @NotNull
  public static Set<InjectionPointDescriptor> getInjectionPoints(final @NotNull Module module) {
    // Cached on the module object. It is recomputed when any file that holds a found point
    // changes, or when the outer-models or Java-library tracker advances.
    return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> {
      // The scope joins the modules that depend on this one with this module's own dependencies
      // and libraries, so points in both directions of the module graph are found.
      GlobalSearchScope searchScope = GlobalSearchScope.moduleWithDependentsScope(module)
        .union(GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));

      Set<InjectionPointDescriptor> ips = getInjectionPoints(module, searchScope);
      Set<Object> dependencies = new HashSet<>();
      for (InjectionPointDescriptor ip : ips) {
        PsiFile file = ip.getOwner().getContainingFile();
        if (file != null) {
          dependencies.add(file);
        }
      }

      dependencies.add(OuterModelsModificationTrackerManager.getTracker(module.getProject()));
      dependencies.add(JavaLibraryModificationTracker.getInstance(module.getProject()));

      return CachedValueProvider.Result.create(ips, dependencies);
    });
  }

  /**
   * Collects points from five sources in the JAM model, all limited to the given scope: implicit
   * constructors when enabled, inject members, producer parameters, observer parameters and
   * disposer parameters. The HashSet merges a point that two sources report.
   */
  public static Set<InjectionPointDescriptor> getInjectionPoints(@NotNull Module module, @NotNull GlobalSearchScope scope) {
    Set<InjectionPointDescriptor> ips = new HashSet<>();

    CdiJamModel model = CdiJamModel.getModel(module);

    CdiCustomizationProvider customization = CdiCustomizationManager.getCustomization(module);
    if (customization != null && customization.isImplicitInjectionToConstructorEnabled()) {
      // Only bean classes that have no no-arg or @Inject constructor contribute, and each
      // contributes just its first constructor; see findInjectNonAnnotatedConstructors.
      Stream<PsiMethod> injectableConstructors = findInjectNonAnnotatedConstructors(model, scope);
      injectableConstructors.forEach(psiMethod -> ips.addAll(getInjectionPoints(psiMethod)));
    }

    for (CdiInject<?> inject : model.getInjects(scope)) {
      ips.addAll(inject.getInjectionPoints());
    }

    for (CdiProduces<?> produces : model.getProduces(scope)) {
      ips.addAll(produces.getInjectionPoints());
    }

    for (CdiObserves observes : model.getObserves(scope)) {
      // An observer or disposer whose PSI method cannot be obtained adds no points.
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
    return model
      .findAnnotatedBeanClasses(scope)
      .flatMap(psiClass -> {
        if (!CdiCommonUtils.isManagedBean(psiClass)) return Stream.empty();
        final PsiMethod[] constructors = psiClass.getConstructors();
        return constructors.length == 0
               || ContainerUtil.exists(constructors, CdiInjectionUtils::isTargetConstructor)
               ? Stream.empty()
               : Stream.of(constructors[0]);
      });
  }

  /**
   * Per-class counterpart of the module version, cached on the class and returned as an
   * unmodifiable set. Here the implicit constructor also requires ANNOTATED discovery mode for the
   * module and a bean-defining or custom bean annotation directly on the class.
   */
  public static Set<InjectionPointDescriptor> getInjectionPoints(final @NotNull PsiClass psiClass) {
    return CachedValuesManager.getCachedValue(psiClass, () -> {
      Set<InjectionPointDescriptor> ips = new HashSet<>();

      for (CdiInject<?> inject : getInjectMembers(psiClass)) {
        ips.addAll(inject.getInjectionPoints());
      }

      for (CdiProduces<?> produces : getProduces(psiClass)) {
        ips.addAll(produces.getInjectionPoints());
      }

      Module module = ModuleUtilCore.findModuleForPsiElement(psiClass);
      CdiCustomizationProvider customization = CdiCustomizationManager.getCustomization(module);
      if (customization != null && customization.isImplicitInjectionToConstructorEnabled()) {
        PsiMethod[] constructors = psiClass.getConstructors();
        if (constructors.length > 0
            && !ContainerUtil.exists(constructors, CdiInjectionUtils::isTargetConstructor)
            && getBeanDiscoveryMode(module) == BeanDiscoveryMode.ANNOTATED) {
          // Flags 0: only annotations written on the class itself count, not inherited ones.
          boolean isBeanAnnotated = AnnotationUtil.isAnnotated(psiClass, CdiCommonUtils.getBeanDefiningAnnotations(module), 0) ||
                                    AnnotationUtil.isAnnotated(psiClass, CdiCustomizationManager.getCustomBeanAnnotations(module), 0);
          if (isBeanAnnotated) {
            ips.addAll(getInjectionPoints(constructors[0]));
          }
        }
      }

      for (PsiMethod observesMethod : CdiCommonUtils.getObservesMethods(psiClass)) {
        ips.addAll(getInjectionPoints(observesMethod));
      }

      for (PsiMethod disposerMethod : CdiCommonUtils.getDisposerMethods(psiClass)) {
        ips.addAll(getInjectionPoints(disposerMethod));
      }

      // The cache depends on the files of the found points. When none were found it depends on the
      // class's own file instead, so adding the first injection point there still invalidates the
      // cached empty set.
      Set<PsiFile> psiFiles = ContainerUtil.map2SetNotNull(ips, descriptor -> descriptor.getOwner().getContainingFile());
      List<Object> dependencies = new ArrayList<>();
      if (psiFiles.isEmpty()) {
        dependencies.add(psiClass.getContainingFile());
      }
      else {
        dependencies.addAll(psiFiles);
      }

      //class path change
      dependencies.add(JavaLibraryModificationTracker.getInstance(psiClass.getProject()));
      dependencies.add(OuterModelsModificationTrackerManager.getTracker(psiClass.getProject()));

      return CachedValueProvider.Result.create(Collections.unmodifiableSet(ips), List.copyOf(dependencies));
    });
  }

  @NotNull
  public static List<CdiProduces<?>> getProduces(@NotNull PsiClass psiClass) {
    // Producer members of the class as indexed by JAM; getInjectionPoints(PsiClass) reads their
    // injection points.
    return JamService.getJamService(psiClass.getProject()).getAnnotatedMembersList(psiClass, CdiProduces.SEM_KEY, 15);
  }

  @NotNull
  public static List<CdiInject<?>> getInjectMembers(@NotNull PsiClass psiClass) {
    // Inject-annotated members of the class as indexed by JAM, the first source of
    // getInjectionPoints(PsiClass).
    return JamService.getJamService(psiClass.getProject())
      .getAnnotatedMembersList(psiClass, CdiInject.INJECT_JAM_KEY, 15);
  }

  private static boolean isTargetConstructor(PsiMethod constructorMethod) {
    return constructorMethod.getParameterList().isEmpty()
           || AnnotationUtil.isAnnotated(constructorMethod, CdiAnnoConstants.INJECT_ANNOTATION.fqn(constructorMethod), 0);
  }

  /**
   * Same assignability filter as getInjectionPointOfType, applied to a caller-supplied set; points
   * with a null type are skipped.
   */
  public static Set<InjectionPointDescriptor> getInjectionPoints(
    @NotNull PsiType psiType,
    @NotNull Set<? extends InjectionPointDescriptor> ipd
  ) {
    final Set<InjectionPointDescriptor> result = new HashSet<>();
    for (InjectionPointDescriptor descriptor : ipd) {
      PsiType injectionPointType = descriptor.getType();
      if (injectionPointType != null && injectionPointType.isAssignableFrom(psiType)) {
        result.add(descriptor);
      }
    }
    return result;
  }

  @NotNull
  public static Collection<CdiBeanDescriptor<?>> getInjectedBeans(final @NotNull InjectionPointDescriptor ipd) {
    // Applies every optional filter: vetoed classes, discovery mode and scan excludes.
    return getInjectedBeans(ipd, true, true, true);
  }

  @NotNull
  public static Collection<CdiBeanDescriptor<?>> getInjectedBeans(
    final @NotNull InjectionPointDescriptor ipd,
    boolean checkVetoed,
    boolean checkDiscoveryMode,
    boolean checkExcludeFilters
  ) {
    // Resolves from the point's owner and declared type. A null type is passed on unchanged to
    // type resolution.
    return getInjectedBeans(ipd.getOwner(), ipd.getType(), checkVetoed, checkDiscoveryMode, checkExcludeFilters);
  }

  public static @Unmodifiable Collection<CdiBeanDescriptor<?>> filterVetoedBeans(@NotNull Collection<? extends CdiBeanDescriptor<?>> allBeans,
                                                                                 final @NotNull Module module) {
    // Extension beans are always kept. Any other bean is kept only when a containing class can be
    // found and is not vetoed, so a descriptor whose identifying element is neither a class nor a
    // member is dropped.
    return ContainerUtil.filter(allBeans, descriptor -> {
      if (descriptor instanceof CdiExtensionBeanDescriptor) {
        return true;
      }

      PsiClass psiClass = getContainingClass(descriptor);
      return psiClass != null && !isVetoedClass(module, psiClass);
    });
  }

  /**
   * Splits beans by whether their identifying element lives in a jar file system. Production beans
   * are judged by the module's discovery mode and jar beans by their own archive's
   * META-INF/beans.xml. The result lists the kept production beans first, then the kept jar beans.
   */
  @NotNull
  public static Collection<CdiBeanDescriptor<?>> filterBeanDiscoveryMode(@NotNull Collection<? extends CdiBeanDescriptor<?>> allBeans,
                                                                         @NotNull Module module) {
    List<CdiBeanDescriptor<?>> productionDescriptors = new ArrayList<>();
    List<CdiBeanDescriptor<?>> jarDescriptors = new ArrayList<>();
    for (CdiBeanDescriptor<?> bean : allBeans) {
      if (isJarDescriptor(bean)) {
        jarDescriptors.add(bean);
      }
      else {
        productionDescriptors.add(bean);
      }
    }
    Collection<String> cdiBeansAnnotations = new ArrayList<>(CdiCommonUtils.collectCdiBeansAnnotations(module));
    // Removes the @Named name from the annotation list. In annotated mode, a class carrying only
    // @Named is therefore kept only if it is an EJB or JPA entity.
    cdiBeansAnnotations.removeAll(getNonScannedBeanDiscoveryModeAnnos(module));

    List<CdiBeanDescriptor<?>> filtered = new ArrayList<>();
    filtered.addAll(filterProductionBeanDescriptors(productionDescriptors, module, cdiBeansAnnotations));
    filtered.addAll(filterJarBeanDescriptors(jarDescriptors, cdiBeansAnnotations));
    return filtered;
  }

  /**
   * Implicit bean descriptors are always kept. Other jar beans follow their archive's mode: NONE
   * drops them, ALL keeps them, and ANNOTATED keeps those that pass isAnnotatedToBeDiscovered.
   */
  private static Collection<CdiBeanDescriptor<?>> filterJarBeanDescriptors(@NotNull Collection<? extends CdiBeanDescriptor<?>> jarBeans,
                                                                           @NotNull Collection<String> cdiBeansAnnotations) {
    List<CdiBeanDescriptor<?>> filtered = new ArrayList<>();
    for (CdiBeanDescriptor<?> jarBean : jarBeans) {
      if (jarBean instanceof ImplicitBeanDescriptor) {
        filtered.add(jarBean);
        continue;
      }

      BeanDiscoveryMode discoveryMode = getJarBeansDiscoveryMode(jarBean.getIdentifyingElement().getContainingFile());
      if (discoveryMode == BeanDiscoveryMode.NONE) {
        continue;
      }
      if (discoveryMode == BeanDiscoveryMode.ALL) {
        filtered.add(jarBean);
        continue;
      }
      if (discoveryMode == BeanDiscoveryMode.ANNOTATED && isAnnotatedToBeDiscovered(cdiBeansAnnotations, jarBean)) {
        filtered.add(jarBean);
      }
    }
    return filtered;
  }

  @NotNull
  private static BeanDiscoveryMode getJarBeansDiscoveryMode(@Nullable PsiFile containingFile) {
    if (containingFile == null) {
      return BeanDiscoveryMode.ANNOTATED;
    }
    VirtualFile virtualFile = containingFile.getVirtualFile();
    if (virtualFile == null) {
      return BeanDiscoveryMode.ANNOTATED;
    }
    if (virtualFile.getFileSystem() instanceof JarFileSystem) {
      // The jar root is used, so a class in any package of the archive finds the same
      // META-INF/beans.xml.
      VirtualFile root = VfsUtilCore.getRootFile(virtualFile);
      VirtualFile beansXmlVF = root.findFileByRelativePath("META-INF/beans.xml");
      if (beansXmlVF != null) {
        PsiFile file = containingFile.getManager().findFile(beansXmlVF);
        if (file instanceof XmlFile) {
          // The module of the beans.xml file decides the CDI-version and customization fallbacks
          // in getBeansDiscoveryMode.
          Module module = ModuleUtilCore.findModuleForPsiElement(file);
          return getBeansDiscoveryMode(getBeans((XmlFile)file), module);
        }
      }
    }
    return BeanDiscoveryMode.ANNOTATED;
  }

  /**
   * Root element of the file's valid beans.xml model, or {@code null}.
   */
  @Nullable
  public static Beans getBeans(@Nullable XmlFile file) {
    if (file == null) return null;
    final DomFileElement<Beans> fileElement = DomManager.getDomManager(file.getProject()).getFileElement(file, Beans.class);
    // A DOM file element that exists but is not valid is treated like a missing beans.xml.
    return fileElement == null || !fileElement.isValid() ? null : fileElement.getRootElement();
  }

  @NotNull
  public static Collection<CdiBeanDescriptor<?>> filterProductionBeanDescriptors(@NotNull Collection<CdiBeanDescriptor<?>> allBeans,
                                                                                 @NotNull Module module,
                                                                                 @NotNull Collection<String> cdiBeansAnnotations) {
    // Empty input is returned as is, before the module's discovery mode is read.
    if(allBeans.isEmpty()) return allBeans;
    BeanDiscoveryMode value = getBeanDiscoveryMode(module);
    // NONE keeps nothing and ALL keeps everything. ANNOTATED keeps the beans accepted by
    // isAnnotatedToBeDiscovered.
    if (value == BeanDiscoveryMode.NONE) {
      return Collections.emptySet();
    }
    else if (value == BeanDiscoveryMode.ALL) {
      return allBeans;
    }
    else {
      // BeanDiscoveryMode.ANNOTATED
      List<CdiBeanDescriptor<?>> filtered = new ArrayList<>();
      for (CdiBeanDescriptor<?> beanDescriptor : allBeans) {
        if (isAnnotatedToBeDiscovered(cdiBeansAnnotations, beanDescriptor)) {
          filtered.add(beanDescriptor);
        }
      }
      return filtered;
    }
  }

  /**
   * A bean passes when its identifying element is a member that directly carries one of the listed
   * annotations. This includes a producer method or field, whose own annotations count. It also
   * passes when that element is a class recognised as an EJB or a JPA entity.
   */
  public static boolean isAnnotatedToBeDiscovered(@NotNull Collection<String> cdiBeansAnnotations,
                                                  CdiBeanDescriptor<?> beanDescriptor) {
    final PsiElement identifyingElement = beanDescriptor.getIdentifyingElement();
    if (identifyingElement instanceof PsiMember
        && AnnotationUtil.findAnnotations((PsiModifierListOwner)identifyingElement, cdiBeansAnnotations).length > 0) {
      return true;
    }
    if (identifyingElement instanceof PsiClass
        && (CdiManagedBeanValidationUtils.isEjbBean((PsiClass)identifyingElement) ||
            CdiManagedBeanValidationUtils.isJpaEntity((PsiClass)identifyingElement))) {
      return true;
    }
    return false;
  }

  /**
   * A bean counts as a jar bean only when its file's virtual file belongs to JarFileSystem.
   * Elements without a file or a virtual file are treated as production beans.
   */
  private static boolean isJarDescriptor(CdiBeanDescriptor<?> bean) {
    PsiFile file = bean.getIdentifyingElement().getContainingFile();
    if (file == null) {
      return false;
    }
    VirtualFile virtualFile = file.getVirtualFile();
    return virtualFile != null && virtualFile.getFileSystem() instanceof JarFileSystem;
  }

  private static Collection<String> getNonScannedBeanDiscoveryModeAnnos(@NotNull Module module) {
    // One name: @Named, in the javax or jakarta form chosen for the module.
    return Collections.singleton(CdiAnnoConstants.NAMED_ANNOTATION.fqn(module));
  }

  @NotNull
  public static BeanDiscoveryMode getBeanDiscoveryMode(@NotNull Module module) {
    // Cached on the module and recomputed after any PSI modification, since both beans.xml and the
    // installed CDI version can change the answer.
    return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> {
      Beans xml = getBeansXml(module);
      return CachedValueProvider.Result.create(getBeansDiscoveryMode(xml, module),
                                               PsiModificationTracker.MODIFICATION_COUNT);
    });
  }

  @NotNull
  public static BeanDiscoveryMode getBeansDiscoveryMode(@Nullable Beans beans, @Nullable Module module) {
    if (beans != null) {
      if (DomUtil.hasXml(beans.getBeanDiscoveryMode())) {
        final BeanDiscoveryMode discoveryMode = beans.getBeanDiscoveryMode().getValue();
        if (discoveryMode != null) {
          return discoveryMode;
        }
        else {
          return BeanDiscoveryMode.ANNOTATED; // the attribute is present but its value is not recognized
        }
      }
      // bean discovery mode is undefined...
      if (CdiCommonUtils.isCdiInstalled(module, CdiVersion.CDI_4_0)) {
        return BeanDiscoveryMode.ANNOTATED;
      }
      // beans.xml without a version: all classes are discovered
      if (!DomUtil.hasXml(beans.getVersion())) {
        return BeanDiscoveryMode.ALL;
      }
    }

    // otherwise the customization's default applies, falling back to discovering all classes
    CdiCustomizationProvider cdiCustomizationProvider = CdiCustomizationManager.getCustomization(module);
    if (cdiCustomizationProvider == null) {
      return BeanDiscoveryMode.ALL;
    }

    return cdiCustomizationProvider.getDefaultBeanDiscoveryMode();
  }

  @NotNull
  public static Collection<CdiBeanDescriptor<?>> filterScanExcludedBeans(@NotNull Collection<CdiBeanDescriptor<?>> allBeans,
                                                                         @NotNull Module module) {
    Beans beans = getBeansXml(module);
    if (beans != null) {
      Set<Pattern> patterns = new HashSet<>();
      for (Scan scan : beans.getScans()) {
        for (Exclude exclude : scan.getExcludes()) {
          String text = exclude.getName().getRawText();
          if (text != null) {
            try {
              String regexp = FileUtil.convertAntToRegexp(text.replace('.', '/'));
              patterns.add(Pattern.compile(regexp));
            }
            catch (PatternSyntaxException ignored) {
            }
          }
        }
      }

      // With no usable pattern the input is returned as is. Once at least one pattern exists,
      // beans without a containing class are dropped together with the excluded ones.
      if (!patterns.isEmpty()) {
        List<CdiBeanDescriptor<?>> filtered = new ArrayList<>();
        for (CdiBeanDescriptor<?> descriptor : allBeans) {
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

  @Nullable
  private static PsiClass getContainingClass(CdiBeanDescriptor<?> descriptor) {
    PsiElement identifyingElement = descriptor.getIdentifyingElement();
    if (identifyingElement instanceof PsiClass) {
      return (PsiClass)identifyingElement;
    }

    return identifyingElement instanceof PsiMember ? ((PsiMember)identifyingElement).getContainingClass() : null;
  }

  /**
   * The qualified name is converted to slash form like the patterns and must match in full.
   * Classes without a qualified name, such as anonymous or local classes, are never excluded.
   */
  private static boolean isExcludeClass(Set<Pattern> patterns, PsiClass psiClass) {
    String qualifiedName = psiClass.getQualifiedName();
    if (qualifiedName != null) {
      for (Pattern pattern : patterns) {
        if (pattern.matcher(qualifiedName.replace('.', '/')).matches()) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * The class must be a managed bean and not vetoed. A single descriptor built for it must then
   * survive the full filter chain with all three optional filters on; an empty result means it
   * cannot be injected.
   */
  public static boolean canBeInjected(final @NotNull PsiClass psiClass, @NotNull Module module) {
    if (!isManagedBean(psiClass)) return false;

    if (CdiInjectionUtils.isVetoedClass(module, psiClass)) return false;

    Set<CdiBeanDescriptor<?>> descriptors = Collections.singleton(CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass));
    return !CdiInjectionUtils.filterDescriptors(module, descriptors, true, true, true).isEmpty();
  }

  /**
   * Parameterized classes and non-static inner classes are rejected. Otherwise the class must be
   * concrete, a decorator, or annotated as a custom bean.
   */
  public static boolean isManagedBean(@NotNull PsiClass psiClass) {
    return !CdiManagedBeanValidationUtils.isParameterizedType(psiClass)
           && (CdiManagedBeanValidationUtils.isConcreteClass(psiClass)
               || CdiManagedBeanValidationUtils.isDecoratorClass(psiClass)
               || CdiManagedBeanValidationUtils.isAnnotatedAsCustomBean(psiClass))
           && !CdiManagedBeanValidationUtils.isNonStaticInner(psiClass);
  }

  @Nullable
  private static Beans getBeansXml(@NotNull Module module) {
    final List<DomFileElement<Beans>> models =
      DomService.getInstance().getFileElements(Beans.class, module.getProject(), module.getModuleContentScope());
    if (models.size() == 1) return models.iterator().next().getRootElement();
    Set<DomFileElement<Beans>> beansXmlModelsInTests = new HashSet<>();
    for (DomFileElement<Beans> model : models) {
      final XmlFile file = model.getFile();
      if ("beans.xml".equals(file.getName())) {
        if (!ProjectRootsUtil.isInTestSource(file)) {
          return model.getRootElement();
        }
        beansXmlModelsInTests.add(model);
      }
    }
    return beansXmlModelsInTests.size() == 1 ? beansXmlModelsInTests.iterator().next().getRootElement() : null;
  }

  public static boolean isVetoedClass(@NotNull Module module, @NotNull PsiClass psiClass) {
    if (AnnotationUtil.isAnnotated(psiClass, CdiAnnoConstants.VETOED_ANNOTATION.fqn(module), AnnotationUtil.CHECK_HIERARCHY)) return true;

    JavaPsiFacade facade = JavaPsiFacade.getInstance(module.getProject());
    for (PsiPackage vetoedPackage : CdiCommonUtils.getVetoedPackages(module)) {
      if (facade.isInPackage(psiClass, vetoedPackage)) return true;
    }

    return false;
  }

  @NotNull
  public static Collection<CdiBeanDescriptor<?>> getInjectedBeans(final @NotNull PsiModifierListOwner owner,
                                                                  PsiType type,
                                                                  boolean checkVetoed,
                                                                  boolean checkDiscoveryMode,
                                                                  boolean checkExcludeFilters) {
    // An owner outside any module has no candidates at all.
    Module module = ModuleUtilCore.findModuleForPsiElement(owner);
    if (module == null) return Collections.emptySet();

    return filterDescriptors(module, getInjectedBeans(owner, module, type), checkVetoed, checkDiscoveryMode, checkExcludeFilters);
  }

  /**
   * The steps run in a fixed order, and each one works on the previous one's output. Alternatives
   * are chosen before the vetoed, discovery and exclude filters, so those filters can still remove
   * a chosen alternative. Default beans are resolved last: candidates {default D, regular R} give
   * {R}, but {D} if R was vetoed.
   */
  private static Collection<CdiBeanDescriptor<?>> filterDescriptors(Module module,
                                                                    Collection<CdiBeanDescriptor<?>> allBeans,
                                                                    boolean checkVetoed,
                                                                    boolean checkDiscoveryMode,
                                                                    boolean checkExcludeFilters) {
    Collection<CdiBeanDescriptor<?>> filtered = allBeans;

    filtered = filterGenerated(filtered);

    filtered = filterUnsatisfiedDescriptors(filtered);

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
   * Drops beans whose containing class is directly annotated jakarta.annotation.Generated. Beans
   * with no containing class are kept.
   */
  private static @Unmodifiable List<CdiBeanDescriptor<?>> filterGenerated(@NotNull Collection<? extends CdiBeanDescriptor<?>> beans) {
    return ContainerUtil.filter(beans, bd -> {
      final PsiClass psiClass = getContainingClass(bd);
      return psiClass == null ? true : !AnnotationUtil.isAnnotated(psiClass, "jakarta.annotation.Generated", 0);
    });
  }

  private static @Unmodifiable Collection<CdiBeanDescriptor<?>> filterUnsatisfiedDescriptors(@NotNull Collection<? extends CdiBeanDescriptor<?>> beans) {
    return ContainerUtil.filter(beans, CdiInjectionUtils::isLoadedInContainer);
  }

  /**
   * Beans with no identifying element or no module are kept. So are beans in modules below CDI 1.1
   * or in modules that have any beans.xml. The beans.xml lookup runs again for every descriptor
   * checked.
   */
  private static boolean isLoadedInContainer(@NotNull CdiBeanDescriptor<?> descriptor) {
    PsiElement identifyingElement = descriptor.getIdentifyingElement();
    if (identifyingElement != null) {
      Module module = ModuleUtilCore.findModuleForPsiElement(identifyingElement);
      // without beans.xml a CDI 1.1+ module only loads beans from an implicit archive
      if (module != null && CdiCommonUtils.isCdiInstalled(module, CdiVersion.CDI_1_1)
          && DomService.getInstance().getFileElements(Beans.class, module.getProject(), module.getModuleContentScope()).isEmpty()) {
        return CdiCommonUtils.hasImplicitArchive(module);
      }
    }
    return true;
  }

  /**
   * Removes default beans only when at least one non-default bean remains. {D1, R1, R2} gives {R1,
   * R2}, while {D1, D2} is returned as is.
   */
  private static Collection<CdiBeanDescriptor<?>> resolveDefaultBeans(@NotNull Collection<CdiBeanDescriptor<?>> beans) {
    if (!ContainerUtil.exists(beans, CdiBeanDescriptor::isDefault)) {
      return beans;
    }
    Collection<CdiBeanDescriptor<?>> nonDefaultBeans = beans.stream()
      .filter(bean -> !bean.isDefault())
      .collect(Collectors.toSet());
    if(nonDefaultBeans.isEmpty()){
      return beans;
    }

    return nonDefaultBeans;
  }

  /**
   * Drops every mock once any mock is present. Unlike resolveDefaultBeans, a collection made only
   * of mocks becomes empty.
   */
  private static Collection<CdiBeanDescriptor<?>> excludeMocks(@NotNull Collection<CdiBeanDescriptor<?>> beans) {
    if (!ContainerUtil.exists(beans, CdiBeanDescriptor::isMock)) {
      return beans;
    }
    return beans.stream()
      .filter(bean -> !bean.isMock())
      .collect(Collectors.toSet());
  }

  private static Collection<CdiBeanDescriptor<?>> chooseAlternatives(@NotNull Collection<? extends CdiBeanDescriptor<?>> allBeans,
                                                                     @NotNull Module module) {
    Set<AbstractCdiBeanDescriptor<?>> alternatives = new HashSet<>();
    Set<CdiBeanDescriptor<?>> nonAlternatives = new HashSet<>();

    for (CdiBeanDescriptor<?> descriptor : allBeans) {
      if (descriptor instanceof AbstractCdiBeanDescriptor) {
        PsiMember annotatedItem = ((AbstractCdiBeanDescriptor)descriptor).getAnnotatedItem();
        if (CdiCommonUtils.isAlternativeAnnotated(annotatedItem)) {
          alternatives.add((AbstractCdiBeanDescriptor<?>)descriptor);
          continue;
        }
      }
      nonAlternatives.add(descriptor);
    }

    if (alternatives.isEmpty()) {
      return nonAlternatives;
    }

    CdiCustomizationProvider customization = CdiCustomizationManager.getCustomization(module);
    // unless the customization says otherwise, alternatives have to be enabled in beans.xml
    boolean alternativesRequireBeansXml = customization == null || customization.isAlternativeRequiresBeansXml();

    if (alternativesRequireBeansXml) {
      Collection<CdiBeanDescriptor<?>> result = collectAlternativesRegisteredInXml(module, alternatives);
      if (!result.isEmpty()) {
        return result; //take only explicitly defined in beans.xml alternatives
      }
      // Alternatives not enabled in beans.xml are dropped entirely, and the non-alternative beans
      // remain.
      return nonAlternatives;
    }

    if (alternatives.size() == 1) {
      return Collections.singleton(alternatives.iterator().next());
    }

    JamService jamService = JamService.getJamService(module.getProject());
    // Sorted by descending priority, and a missing @Priority counts as 0. Priorities 10, 10 and 5
    // keep the first two beans, while 20 and 10 keep only the first.
    List<Pair<? extends AbstractCdiBeanDescriptor<?>, Integer>> prioritizedAlternatives =
      alternatives.stream().map(alternative -> new Pair<>(alternative, getAlternativePriority(jamService, alternative)))
        .sorted((c1, c2) -> Integer.compare(c2.getSecond(), c1.getSecond()))
        .collect(Collectors.toList());
    int topPriority = prioritizedAlternatives.get(0).getSecond();
    // At least two entries exist here, since the empty and single-alternative cases returned
    // earlier, so get(1) is in range.
    if (Objects.equals(topPriority, prioritizedAlternatives.get(1).getSecond())) {
      return prioritizedAlternatives.stream()
        .filter(p -> p.getSecond() == topPriority)
        .map(p -> p.getFirst())
        .collect(Collectors.toList());
    }
    else {
      return Collections.singleton(prioritizedAlternatives.get(0).getFirst());
    }
  }

  private static int getAlternativePriority(JamService jamService, AbstractCdiBeanDescriptor<?> alternative) {
    PsiMember item = alternative.getAnnotatedItem();
    Priority priority = jamService.getJamElement(Priority.JAM_KEY, item);
    if (priority == null) {
      return 0;
    }
    return priority.getPriority();
  }

  private static Collection<CdiBeanDescriptor<?>> collectAlternativesRegisteredInXml(@NotNull Module module,
                                                                                    @NotNull Collection<AbstractCdiBeanDescriptor<?>> alternatives) {

    // Registered alternatives are collected from every alternatives section of the module's
    // beans.xml.
    Beans beans = getBeansXml(module);
    if (beans != null) {
      Set<CdiBeanDescriptor<?>> result = new HashSet<>();
      for (Alternatives definedAlternatives : beans.getAlternativeses()) {
        for (AlternativeClass alternativeClass : definedAlternatives.getClasses()) {
          // A class entry is compared with the bean class itself for a CdiBeanPsiClassDescriptor,
          // otherwise with the containing class of the producer member. Blank entries and
          // extension beans are skipped.
          String alternativeClassFQN = alternativeClass.getStringValue();
          if (!StringUtil.isEmptyOrSpaces(alternativeClassFQN)) {
            for (CdiBeanDescriptor<?> beanDescriptor : alternatives) {
              if (beanDescriptor instanceof CdiExtensionBeanDescriptor) continue;

              PsiClass psiClass = beanDescriptor instanceof CdiBeanPsiClassDescriptor
                                  ? ((CdiBeanPsiClassDescriptor)beanDescriptor).getAnnotatedItem()
                                  : ((AbstractCdiBeanDescriptor<?>)beanDescriptor).getAnnotatedItem().getContainingClass();
              if (psiClass != null && alternativeClassFQN.equals(psiClass.getQualifiedName())) {
                result.add(beanDescriptor);
              }
            }
          }
        }

        // A stereotype entry selects every alternative whose annotated item directly carries that
        // stereotype annotation.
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

      if (!result.isEmpty()) {
        return result;
      }
    }

    // An empty result means no beans.xml or no registered match; the caller then keeps only the
    // non-alternatives.
    return Collections.emptyList();
  }

  public static Set<CdiBeanDescriptor<?>> getInjectedBeans(@NotNull PsiModifierListOwner psiMember,
                                                           @NotNull Module module,
                                                           PsiType type) {
    // Implicit beans are consulted only when type resolution finds nothing.
    Set<CdiBeanDescriptor<?>> resolvedBeanDescriptors = CdiManager.resolveBeanByType(psiMember, module, type);
    Set<CdiBeanDescriptor<?>> beanDescriptors =
      !resolvedBeanDescriptors.isEmpty() ? resolvedBeanDescriptors : CdiImplicitBeansProvider.getImplicitBeans(type, module);
    // Injection points in test sources see every candidate. Points in production code lose
    // candidates that are declared in test sources.
    return isInTestSources(psiMember) ? beanDescriptors : filterNonTestsDescriptors(beanDescriptors);
  }

  @NotNull
  private static Set<CdiBeanDescriptor<?>> filterNonTestsDescriptors(@NotNull Collection<CdiBeanDescriptor<?>> injectedBeans) {
    return injectedBeans.stream()
      .filter(descriptor -> !isInTestSources(descriptor.getIdentifyingElement()))
      .collect(Collectors.toSet());
  }

  /**
   * Classifies an element by the virtual file of its containing file, using TestSourcesFilter for
   * the element's project.
   */
  private static boolean isInTestSources(@NotNull PsiElement psiElement) {
    VirtualFile file = psiElement.getContainingFile().getVirtualFile();
    return TestSourcesFilter.isTestSources(file, psiElement.getProject());
  }

  public static boolean isImplicitProducerMethod(final PsiMethod psiMethod) {
    Module module = ModuleUtilCore.findModuleForPsiElement(psiMethod);
    CdiCustomizationProvider cdiCustomizationProvider = CdiCustomizationManager.getCustomization(module);
    // Without a customization, or with implicit producers disabled, no method counts as an
    // implicit producer.
    if (cdiCustomizationProvider != null && cdiCustomizationProvider.isImplicitProducesEnabled()) {
      // Flags 0: the method itself must carry one of the implicit producer annotations.
      return ContainerUtil.exists(CdiManager.IMPLICIT_PRODUCES_ANNOTATIONS, annotation -> annotation.isAnnotated(psiMethod, 0));
    }
    return false;
  }

  public static boolean isProducer(@NotNull UDeclaration uDeclaration) {
    return ContainerUtil.exists(uDeclaration.getUAnnotations(), uAnnotation ->
      Objects.equals(uAnnotation.getQualifiedName(), CdiAnnoConstants.PRODUCES_ANNOTATION.javax())
      || Objects.equals(uAnnotation.getQualifiedName(), CdiAnnoConstants.PRODUCES_ANNOTATION.jakarta())
    );
  }

  /**
   * UAST variant of the check above, matching annotation names against both forms of each implicit
   * producer annotation, with the module passed in.
   */
  public static boolean isImplicitProducerMethod(@NotNull UMethod uMethod, @NotNull Module module) {
    CdiCustomizationProvider cdiCustomizationProvider = CdiCustomizationManager.getCustomization(module);
    if (cdiCustomizationProvider != null && cdiCustomizationProvider.isImplicitProducesEnabled()) {
      return ContainerUtil.exists(uMethod.getUAnnotations(), uAnnotation ->
        ContainerUtil.exists(CdiManager.IMPLICIT_PRODUCES_ANNOTATIONS, annotation ->
          Objects.equals(annotation.javax(), uAnnotation.getQualifiedName())
          || Objects.equals(annotation.jakarta(), uAnnotation.getQualifiedName())));
    }

    return false;
  }

  /**
   * Merges injected and annotated beans into one set, so a bean found both ways appears once. Both
   * parts come from the module-level caches.
   */
  public static Set<CdiBeanDescriptor<? extends PsiElement>> getAllBeans(@NotNull Module module) {
    Set<CdiBeanDescriptor<?>> beans = new HashSet<>();
    beans.addAll(UastCachedSearchUtils.computeWithCache(ScopedCacheValueHolders.asCacheValueHolder(module), INJECTED_BEANS_CACHE_KEY));
    beans.addAll(getAnnotatedBeans(module));
    //noinspection unchecked,rawtypes
    return (Set)beans;
  }

  public static List<CdiBeanDescriptor<? extends PsiElement>> getAnnotatedBeans(@NotNull Module module) {
    return UastCachedSearchUtils.computeWithCache(ScopedCacheValueHolders.asCacheValueHolder(module), ANNOTATED_BEANS_CACHE_KEY);
  }

  /**
   * Backs the injected-beans cache: every point in the scope is resolved with all filters on, and
   * the results are concatenated.
   */
  private static List<CdiBeanDescriptor<?>> getInjectedBeans(@NotNull Module module, @NotNull GlobalSearchScope scope) {
    List<CdiBeanDescriptor<?>> injectedBeans = new ArrayList<>();
    for (InjectionPointDescriptor injectionPoint : getInjectionPoints(module, scope)) {
      injectedBeans.addAll(getInjectedBeans(injectionPoint));
    }
    return injectedBeans;
  }

  private static List<CdiBeanDescriptor<? extends PsiElement>> getAnnotatedBeans(@NotNull Module module,
                                                                                 @NotNull GlobalSearchScope scope) {
    // No bean-defining annotations means no search runs and the result is empty.
    List<PsiClass> beanDefiningAnnotations = CdiCommonUtils.collectBeanDefiningAnnotations(module);
    if (beanDefiningAnnotations.isEmpty()) {
      return Collections.emptyList();
    }
    // One annotated-members search per annotation class. Classes become class descriptors and
    // other members become producer descriptors; nulls from the factory are dropped and generated
    // classes are removed.
    List<CdiBeanDescriptor<? extends PsiElement>> beanDescriptors = ContainerUtil.flatMap(beanDefiningAnnotations, annoPsiClass -> {
      Collection<PsiMember> annotatedPsiMembers = AnnotatedMembersSearch.search(annoPsiClass, scope).findAll();
      return ContainerUtil.mapNotNull(annotatedPsiMembers, CdiInjectionUtils::createBeanDescriptor);
    });
    //noinspection rawtypes,unchecked
    return (List)filterGenerated(beanDescriptors);
  }

  /**
   * A PsiClass becomes a managed-bean descriptor. Every other member, such as a producer field or
   * method, becomes a producer descriptor.
   */
  private static CdiBeanDescriptor<? extends PsiElement> createBeanDescriptor(@NotNull PsiMember psiMember) {
    if (psiMember instanceof PsiClass) {
      PsiClass psiClass = (PsiClass)psiMember;
      return CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass);
    }
    return CdiDescriptorsFactory.createProducerCdiBeanDescriptor(psiMember);
  }
}
