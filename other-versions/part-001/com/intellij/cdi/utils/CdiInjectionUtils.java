/*
 * Works out which CDI beans can fill an injection point, and gathers injection points from
 * modules, classes and methods. Injection points come from inject and produces members and from
 * the parameters of observer and disposer methods. Candidate beans come from the module's
 * CdiManager by type and then pass through filterDescriptors. It drops beans not loaded in a
 * container and picks enabled alternatives, then may drop vetoed beans, beans not discovered under
 * bean-discovery-mode and beans hit by scan exclude filters, in that order. Module-level and
 * class-level injection point sets are cached, and the filters read beans.xml only when exactly
 * one model with exactly one root is found.
 */
package com.intellij.cdi.utils;

import com.intellij.cdi.beans.AbstractCdiBeanDescriptor;
import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.CdiBeanPsiClassDescriptor;
import com.intellij.cdi.beans.CdiExtensionBeanDescriptor;
import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.jam.CdiJamModel;
import com.intellij.cdi.jam.events.CdiObserves;
import com.intellij.cdi.jam.inject.CdiInject;
import com.intellij.cdi.jam.lifecycle.CdiDispose;
import com.intellij.cdi.jam.producers.CdiProduces;
import com.intellij.cdi.manager.CdiDescriptorsFactory;
import com.intellij.cdi.manager.CdiManager;
import com.intellij.cdi.model.CdiBeansXmlDomModelManager;
import com.intellij.cdi.model.CdiBeansXmlModel;
import com.intellij.cdi.model.xml.AlternativeClass;
import com.intellij.cdi.model.xml.Alternatives;
import com.intellij.cdi.model.xml.BeanDiscoveryMode;
import com.intellij.cdi.model.xml.Beans;
import com.intellij.cdi.model.xml.Exclude;
import com.intellij.cdi.model.xml.Scan;
import com.intellij.cdi.model.xml.StereotypeClass;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.jam.JamService;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VfsUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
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
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiInjectionUtils {

  /**
   * Fully qualified annotations that mark a parameter as an event, disposed or delegate parameter
   * rather than an injection point; getInjectionPoints(PsiMethod) tests each parameter against
   * this list.
   */
  private static final List<String> ANNOTATIONS =
    Arrays.asList("javax.enterprise.event.Observes", "javax.enterprise.event.ObservesAsync", "javax.enterprise.inject.Disposes",
                  "javax.decorator.Delegate");

  private CdiInjectionUtils() {
  }

  @NotNull
  public static Set<InjectionPointDescriptor> getInjectionPointOfType(@NotNull PsiType psiType, @NotNull final CdiInject inject) {
    Set<InjectionPointDescriptor> ipsByType = ContainerUtil.newHashSet();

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
   * Every parameter becomes an injection point unless it carries one of ANNOTATIONS; flags value 0
   * means only annotations written on the parameter itself are checked. The list keeps parameter
   * order.
   */
  public static List<InjectionPointDescriptor> getInjectionPoints(@NotNull PsiMethod method) {
    List<InjectionPointDescriptor> ips = ContainerUtil.newLinkedList();

    for (PsiParameter psiParameter : method.getParameterList().getParameters()) {
      if (AnnotationUtil.isAnnotated(psiParameter, ANNOTATIONS, 0)) continue; // skip event, disposed and delegate parameters

      ips.add(new InjectionPointDescriptor(psiParameter));
    }
    return ips;
  }

  public static Set<InjectionPointDescriptor> getInjectionPoints(@NotNull Module module) {
    // Cached per module and rebuilt when the Java structure modification count changes; the scope
    // takes in the module's dependencies and libraries.
    return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> {
      Set<InjectionPointDescriptor> ips = getInjectionPoints(module, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));
      return CachedValueProvider.Result.create(ips, PsiModificationTracker.JAVA_STRUCTURE_MODIFICATION_COUNT);
    });
  }

  /**
   * Union of four sources from the module's JAM model in the given scope. Observer and disposer
   * entries whose PsiMethod is null are skipped, and duplicates fold together by descriptor
   * equality in the hash set.
   */
  public static Set<InjectionPointDescriptor> getInjectionPoints(@NotNull Module module, @NotNull GlobalSearchScope scope) {
    Set<InjectionPointDescriptor> ips = new HashSet<>();
    for (CdiInject inject : CdiJamModel.getModel(module).getInjects(scope)) {
      ips.addAll(inject.getInjectionPoints());
    }
    for (CdiProduces produces : CdiJamModel.getModel(module).getProduces(scope)) {
      ips.addAll(produces.getInjectionPoints());
    }
    for (CdiObserves observes : CdiJamModel.getModel(module).getObserves(scope)) {
      PsiMethod method = observes.getPsiMethod();
      if (method != null) {
        ips.addAll(getInjectionPoints(method));
      }
    }
    for (CdiDispose dispose : CdiJamModel.getModel(module).getDisposes(scope)) {
      PsiMethod method = dispose.getPsiMethod();
      if (method != null) {
        ips.addAll(getInjectionPoints(method));
      }
    }
    return ips;
  }

  public static Set<InjectionPointDescriptor> getInjectionPoints(@NotNull PsiClass psiClass) {
    // Cached on psiClass with the class itself as the dependency, so the set is rebuilt when the
    // class changes. It is wrapped unmodifiable so callers cannot alter the shared cached
    // instance.
    return CachedValuesManager.getCachedValue(psiClass, () -> {
      Set<InjectionPointDescriptor> ips = ContainerUtil.newHashSet();
      JamService service = JamService.getJamService(psiClass.getProject());

      for (CdiInject inject : service.getAnnotatedMembersList(psiClass, CdiInject.SEM_KEY, true, true, true, true)) {
        ips.addAll(inject.getInjectionPoints());
      }
      for (CdiProduces produces: service.getAnnotatedMembersList(psiClass, CdiProduces.SEM_KEY, true, true, true, true)) {
        ips.addAll(produces.getInjectionPoints());
      }
      for (PsiMethod observesMethod : CdiCommonUtils.getObservesMethods(psiClass)) {
        ips.addAll(getInjectionPoints(observesMethod));
      }
      for (PsiMethod disposerMethod : CdiCommonUtils.getDisposerMethods(psiClass)) {
        ips.addAll(getInjectionPoints(disposerMethod));
      }
      return CachedValueProvider.Result.create(Collections.unmodifiableSet(ips), psiClass);
    });
  }

  /**
   * Same type test as getInjectionPointOfType, but over a set the caller supplies. Example: an
   * injection point of type Object with psiType String is kept, since Object is assignable from
   * String; with the types swapped it is dropped.
   */
  public static Set<InjectionPointDescriptor> getInjectionPoints(@NotNull PsiType psiType, @NotNull Set<InjectionPointDescriptor> ipd) {
    Set<InjectionPointDescriptor> result = new HashSet<>();

    for (InjectionPointDescriptor descriptor : ipd) {
      PsiType injectionPointType = descriptor.getType();

      if (injectionPointType != null && injectionPointType.isAssignableFrom(psiType)) {
        result.add(descriptor);
      }
    }
    return result;
  }

  @NotNull
  public static Set<CdiBeanDescriptor> getInjectedBeans(@NotNull InjectionPointDescriptor ipd) {
    // Runs with all three optional filters on: vetoed, discovery mode and scan excludes.
    return getInjectedBeans(ipd, true, true, true);
  }

  @NotNull
  public static Set<CdiBeanDescriptor> getInjectedBeans(@NotNull InjectionPointDescriptor ipd, boolean checkVetoed, boolean checkDiscoveryMode, boolean checkExcludeFilters) {
    // Resolves using the injection point's owner element and its declared type.
    return getInjectedBeans(ipd.getOwner(), ipd.getType(), checkVetoed, checkDiscoveryMode, checkExcludeFilters);
  }

  /**
   * Filter vetoed beans.<br>
   * <p>
   * If a bean is vetoed, then it should not be taken into account.
   *
   * @param allBeans all beans
   * @param module   the current module
   * @return the bean set containing only non vetoed beans
   */
  public static Set<CdiBeanDescriptor> filterVetoedBeans(@NotNull Set<CdiBeanDescriptor> allBeans, @NotNull final Module module) {
    // Extension bean descriptors are always kept. Any other bean needs a containing class that is
    // not vetoed, so a descriptor whose identifying element is neither a class nor a member is
    // dropped.
    return allBeans.stream().filter(descriptor -> {
      if (descriptor instanceof CdiExtensionBeanDescriptor) {
        return true;
      }
      PsiClass psiClass = getContainingClass(descriptor);
      return psiClass != null && !isVetoedClass(module, psiClass);
    })
      .collect(Collectors.toSet());
  }

  /**
   * Filter beans based on the defined {@code bean-discovery-mode}.<br>
   * <p>
   * See {@link BeanDiscoveryMode} for details.
   *
   * @param allBeans all beans
   * @param module   the current module
   * @return the bean set containing only beans that should be discovered
   */
  @NotNull
  public static Set<CdiBeanDescriptor> filterBeanDiscoveryMode(@NotNull Set<CdiBeanDescriptor> allBeans, @NotNull Module module) {
    // Beans from jar files are judged by that jar's own META-INF/beans.xml, and all others by the
    // module's beans.xml, so the two groups are filtered apart and then joined.
    Set<CdiBeanDescriptor> productionDescriptors = ContainerUtil.newHashSet();
    Set<CdiBeanDescriptor> jarDescriptors = ContainerUtil.newHashSet();

    for (CdiBeanDescriptor bean : allBeans) {
      if (isJarDescriptor(bean)) {
        jarDescriptors.add(bean);
      }
      else {
        productionDescriptors.add(bean);
      }
    }

    // collectCdiBeansAnnotations gives the annotations that make a bean discoverable in annotated
    // mode.
    final Collection<String> cdiBeansAnnotations = CdiCommonUtils.collectCdiBeansAnnotations(module);
    // removeAll changes that collection in place so that javax.inject.Named no longer counts; a
    // bean carrying only @Named is not discovered in annotated mode.
    cdiBeansAnnotations.removeAll(getNonScannedBeanDiscoveryModeAnnos());

    Set<CdiBeanDescriptor> result = ContainerUtil.newHashSet();
    result.addAll(filterProductionBeanDescriptors(productionDescriptors, module, cdiBeansAnnotations));
    result.addAll(filterJarBeanDescriptors(jarDescriptors, cdiBeansAnnotations));

    return result;
  }

  @NotNull
  private static Set<CdiBeanDescriptor> filterJarBeanDescriptors(@NotNull Set<CdiBeanDescriptor> jarBeans,
                                                                 @NotNull Collection<String> cdiBeansAnnotations) {
    // Mode is read per bean: NONE drops it, ALL keeps it, ANNOTATED keeps it only when
    // isAnnotatedToBeDiscovered passes, and any other value drops it.
    Set<CdiBeanDescriptor> result = ContainerUtil.newHashSet();
    for (CdiBeanDescriptor jarBean : jarBeans) {
      BeanDiscoveryMode discoveryMode = getJarBeansDiscoveryMode(jarBean.getIdentifyingElement().getContainingFile());
      if (discoveryMode == BeanDiscoveryMode.NONE) {
        continue;
      }
      if (discoveryMode == BeanDiscoveryMode.ALL) {
        result.add(jarBean);
      }
      else if (discoveryMode == BeanDiscoveryMode.ANNOTATED && isAnnotatedToBeDiscovered(cdiBeansAnnotations, jarBean)) {
        result.add(jarBean);
      }
    }
    return result;
  }

  @NotNull
  private static BeanDiscoveryMode getJarBeansDiscoveryMode(@Nullable PsiFile containingFile) {
    if (containingFile != null) {
      VirtualFile virtualFile = containingFile.getVirtualFile();
      if (virtualFile != null) {
        if (virtualFile.getFileSystem() instanceof JarFileSystem) {
          // The lookup is relative to the archive root, not to the class file's folder.
          VirtualFile root = VfsUtil.getRootFile(virtualFile);
          VirtualFile beansXmlVF = root.findFileByRelativePath("META-INF/beans.xml");
          if (beansXmlVF != null) {
            PsiFile file = containingFile.getManager().findFile(beansXmlVF);
            if (file instanceof XmlFile) {
              Beans beans = getBeans(CdiBeansXmlDomModelManager.getInstance(containingFile.getProject()).getBeansXmlModel((XmlFile) file));
              return getBeansDiscoveryMode(beans);
            }
          }
        }
      }
    }
    return BeanDiscoveryMode.ANNOTATED;
  }

  /**
   * Filter production beans based on the defined {@code bean-discovery-mode}.<br>
   * <p>
   * If no {@code bean-discovery-mode} has been defined {@code ALL} mode is used.
   * See {@link BeanDiscoveryMode} for details.
   *
   * @param allBeans              all beans
   * @param module                the current module
   * @param cdiBeansAnnotations   the annotations that mark a class as managed bean
   * @return the bean set containing only beans that should be discovered
   */
  @NotNull
  public static Set<CdiBeanDescriptor> filterProductionBeanDescriptors(@NotNull Set<CdiBeanDescriptor> allBeans,
                                                             @NotNull Module module,
                                                             @NotNull Collection<String> cdiBeansAnnotations) {
    // An empty input is returned as the same instance, with no beans.xml lookup.
    if (allBeans.isEmpty()) return allBeans;

    // Taken from the module's single beans.xml; when there is none, or more than one, this is ALL
    // and the input is returned unfiltered.
    BeanDiscoveryMode value = getBeanDiscoveryMode(module);

    if (value == BeanDiscoveryMode.NONE) {
      return Collections.emptySet();
    }
    else if (value == BeanDiscoveryMode.ALL) {
      return allBeans;
    }

    Set<CdiBeanDescriptor> filtered = ContainerUtil.newHashSet();
    for (CdiBeanDescriptor beanDescriptor : allBeans) {
      if (isAnnotatedToBeDiscovered(cdiBeansAnnotations, beanDescriptor)) {
        filtered.add(beanDescriptor);
      }
    }
    return filtered;
  }

  /**
   * True when the identifying element is a member (classes included) carrying any of
   * cdiBeansAnnotations, or a class that is an EJB or JPA entity. Any other element, including
   * null, gives false.
   */
  public static boolean isAnnotatedToBeDiscovered(@NotNull Collection<String> cdiBeansAnnotations, CdiBeanDescriptor beanDescriptor) {
    PsiElement identifyingElement = beanDescriptor.getIdentifyingElement();

    if (identifyingElement instanceof PsiMember
        && AnnotationUtil.findAnnotations((PsiModifierListOwner) identifyingElement, cdiBeansAnnotations).length > 0) {
      return true;

    }
    else if (identifyingElement instanceof PsiClass) {
      if (CdiManagedBeanValidationUtils.isEjbBean((PsiClass) identifyingElement)
          || CdiManagedBeanValidationUtils.isJpaEntity((PsiClass) identifyingElement)) {
        return true;
      }
    }
    return false;
  }

  /**
   * True only for beans whose containing file lives in a jar file system; beans with no containing
   * file or virtual file count as production beans.
   */
  private static boolean isJarDescriptor(CdiBeanDescriptor bean) {
    PsiFile file = bean.getIdentifyingElement().getContainingFile();
    if (file == null) return false;

    VirtualFile virtualFile = file.getVirtualFile();
    return virtualFile != null && virtualFile.getFileSystem() instanceof JarFileSystem;
  }

  private static Collection<String> getNonScannedBeanDiscoveryModeAnnos() {
    // Annotations that never make a bean discoverable in annotated mode on their own.
    return Collections.singleton("javax.inject.Named");
  }

  @NotNull
  public static BeanDiscoveryMode getBeanDiscoveryMode(@NotNull Module module) {
    // getBeansXml gives null unless exactly one beans.xml model exists, which
    // getBeansDiscoveryMode treats as ALL.
    return getBeansDiscoveryMode(getBeansXml(module));
  }

  @NotNull
  public static BeanDiscoveryMode getBeansDiscoveryMode(@Nullable Beans beans) {
    if (beans == null || !DomUtil.hasXml(beans.getBeanDiscoveryMode())) {
      return BeanDiscoveryMode.ALL;
    }

    BeanDiscoveryMode discoveryMode = beans.getBeanDiscoveryMode().getValue();

    if (discoveryMode != null) {
      return discoveryMode;
    }
    return BeanDiscoveryMode.ANNOTATED;
  }

  @NotNull
  public static Set<CdiBeanDescriptor> filterScanExcludedBeans(@NotNull Set<CdiBeanDescriptor> allBeans, @NotNull Module module) {
    Beans beans = getBeansXml(module);

    if (beans != null) {
      Set<Pattern> patterns = new com.intellij.util.containers.hash.HashSet<>();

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

      if (!patterns.isEmpty()) {
        Set<CdiBeanDescriptor> filtered = new com.intellij.util.containers.hash.HashSet<>();

        for (CdiBeanDescriptor descriptor : allBeans) {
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
   * The class itself for class beans, the declaring class for member beans such as producer
   * methods or fields, otherwise null.
   */
  private static PsiClass getContainingClass(CdiBeanDescriptor descriptor) {
    PsiElement identifyingElement = descriptor.getIdentifyingElement();
    if (identifyingElement instanceof PsiClass) {
      return (PsiClass) identifyingElement;
    }
    else {
      return identifyingElement instanceof PsiMember ? ((PsiMember) identifyingElement).getContainingClass() : null;
    }
  }

  /**
   * A match must cover the whole slash-separated qualified name. Classes without a qualified name
   * are never excluded.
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
   * A class can be injected only if it is a managed bean, is not vetoed, and its own descriptor
   * survives filterDescriptors with all three checks on, alternatives and discovery mode included.
   */
  public static boolean canBeInjected(@NotNull PsiClass psiClass, @NotNull Module module) {
    if (!isManagedBean(psiClass)) {
      return false;
    }

    if (isVetoedClass(module, psiClass)) {
      return false;
    }

    Set<CdiBeanDescriptor> descriptors = Collections.singleton(CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass));

    return filterDescriptors(module, descriptors, true, true, true).size() > 0;
  }

  /**
   * Managed bean shape: not a parameterized type, concrete or a decorator, and not a non-static
   * inner class.
   */
  public static boolean isManagedBean(@NotNull PsiClass psiClass) {
    return !CdiManagedBeanValidationUtils.isParameterizedType(psiClass)
           && (CdiManagedBeanValidationUtils.isConcreteClass(psiClass) || CdiManagedBeanValidationUtils.isDecoratorClass(psiClass))
           && !CdiManagedBeanValidationUtils.isNonStaticInner(psiClass);
  }

  @Nullable
  private static Beans getBeansXml(@NotNull final Module module) {
    List<CdiBeansXmlModel> models = CdiBeansXmlDomModelManager.getInstance(module.getProject()).getAllModels(module);

    if (models.size() == 1) {
      return getBeans(models.iterator().next());
    }
    return null;
  }

  @Nullable
  private static Beans getBeans(@Nullable CdiBeansXmlModel beansXmlModel) {
    if (beansXmlModel == null) return null;

    List<DomFileElement<Beans>> roots = beansXmlModel.getRoots();
    return roots.size() == 1 ? roots.get(0).getRootElement() : null;
  }

  public static boolean isVetoedClass(@NotNull Module module, @NotNull PsiClass psiClass) {
    if (AnnotationUtil.isAnnotated(psiClass, "javax.enterprise.inject.Vetoed", AnnotationUtil.CHECK_HIERARCHY)) return true;

    JavaPsiFacade facade = JavaPsiFacade.getInstance(module.getProject());
    for (PsiPackage vetoedPackage : CdiCommonUtils.getVetoedPackages(module)) {
      if (facade.isInPackage(psiClass, vetoedPackage)) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  public static Set<CdiBeanDescriptor> getInjectedBeans(@NotNull PsiModifierListOwner owner,
                                                        PsiType type, boolean checkVetoed,
                                                        boolean checkDiscoveryMode,
                                                        boolean checkExcludeFilters) {
    // An owner outside any module resolves to no beans.
    Module module = ModuleUtilCore.findModuleForPsiElement(owner);
    if (module == null) return Collections.emptySet();

    return filterDescriptors(module, getInjectedBeans(owner, module, type), checkVetoed, checkDiscoveryMode, checkExcludeFilters);
  }

  /**
   * Container loading and alternative selection always run; the other three filters follow in a
   * fixed order when asked for. Since alternatives are chosen first, an enabled alternative that a
   * later filter removes is not replaced by the non-alternative beans dropped earlier.
   */
  private static Set<CdiBeanDescriptor> filterDescriptors(Module module, Set<CdiBeanDescriptor> allBeans, boolean checkVetoed, boolean checkDiscoveryMode, boolean checkExcludeFilters) {
    allBeans = filterUnsatisfiedDescriptors(allBeans);
    allBeans = chooseAlternatives(allBeans, module);

    if (checkVetoed) {
      allBeans = filterVetoedBeans(allBeans, module);
    }
    if (checkDiscoveryMode) {
      allBeans = filterBeanDiscoveryMode(allBeans, module);
    }

    if (checkExcludeFilters) {
      allBeans = filterScanExcludedBeans(allBeans, module);
    }
    return allBeans;
  }

  private static Set<CdiBeanDescriptor> filterUnsatisfiedDescriptors(@NotNull Set<CdiBeanDescriptor> beans) {
    // Filtering into a LinkedHashSet keeps the input's iteration order.
    return new LinkedHashSet<>(ContainerUtil.filter(beans, bean -> isLoadedInContainer(bean)));
  }

  /**
   * Beans with no identifying element or module count as loaded. When CdiCommonUtils reports CDI
   * installed for CDI_1_1 and the module has no beans.xml, the bean is loaded only if the module
   * forms an implicit bean archive.
   */
  private static boolean isLoadedInContainer(@NotNull CdiBeanDescriptor descriptor) {
    PsiElement identifyingElement = descriptor.getIdentifyingElement();
    if (identifyingElement == null) {
      return true;
    }
    Module module = ModuleUtilCore.findModuleForPsiElement(identifyingElement);
    if (module == null) {
      return true;
    }
    if (CdiCommonUtils.isCdiInstalled(module, CdiVersion.CDI_1_1)) {
      Collection<CdiBeansXmlModel> models = CdiBeansXmlDomModelManager.getInstance(module.getProject()).getAllModels(module);
      if (models.isEmpty()) {
        // implicit bean archives validation
        return CdiCommonUtils.hasImplicitArchive(module);
      }
    }
    return true;
  }

  @NotNull
  private static Set<CdiBeanDescriptor> chooseAlternatives(@NotNull Set<CdiBeanDescriptor> allBeans, @NotNull Module module) {
    // Only AbstractCdiBeanDescriptor beans whose annotated item passes isAlternativeAnnotated are
    // alternatives; every other descriptor is a non-alternative.
    Set<AbstractCdiBeanDescriptor> alternatives = new com.intellij.util.containers.hash.HashSet<>();
    Set<CdiBeanDescriptor> nonAlternatives = new com.intellij.util.containers.hash.HashSet<>();

    for (CdiBeanDescriptor descriptor : allBeans) {
      if (descriptor instanceof AbstractCdiBeanDescriptor) {
        PsiMember annotatedItem = ((AbstractCdiBeanDescriptor) descriptor).getAnnotatedItem();

        if (CdiCommonUtils.isAlternativeAnnotated(annotatedItem)) {
          alternatives.add((AbstractCdiBeanDescriptor) descriptor);
          continue;
        }
      }
      nonAlternatives.add(descriptor);
    }

    // When some alternative is enabled in beans.xml by class name or stereotype, only enabled
    // alternatives are returned and all non-alternatives are dropped. Otherwise all alternatives
    // are dropped. For example, with @Alternative A listed in beans.xml and plain B, the result is
    // {A}; if A is not listed, it is {B}.
    if (alternatives.size() > 0) {
      Beans beans = getBeansXml(module);

      if (beans != null) {
        Set<CdiBeanDescriptor> result = new com.intellij.util.containers.hash.HashSet<>();

        for (Alternatives definedAlternatives : beans.getAlternativeses()) {
          for (AlternativeClass alternativeClass : definedAlternatives.getClasses()) {
            String alternativeClassFQN = alternativeClass.getStringValue();

            if (!StringUtil.isEmptyOrSpaces(alternativeClassFQN)) {
              for (CdiBeanDescriptor beanDescriptor : alternatives) {
                // Extension descriptors are not matched by class name, though the stereotype loop
                // below can still enable them.
                if (beanDescriptor instanceof CdiExtensionBeanDescriptor) continue;

                // The class to compare is the annotated class for class descriptors, and the
                // declaring class of the annotated member for others, such as producers.
                PsiClass psiClass = beanDescriptor instanceof CdiBeanPsiClassDescriptor ?
                                    ((CdiBeanPsiClassDescriptor) beanDescriptor).getAnnotatedItem() :
                                    ((AbstractCdiBeanDescriptor) beanDescriptor).getAnnotatedItem().getContainingClass();
                if (psiClass != null && alternativeClassFQN.equals(psiClass.getQualifiedName())) {
                  result.add(beanDescriptor);
                }
              }
            }
          }
          for (StereotypeClass stereotypeClass : definedAlternatives.getStereotypes()) {
            String stereotypeClassValue = stereotypeClass.getStringValue();

            // A stereotype enables an alternative only when its fully qualified name is written
            // directly on the annotated member, since flags value 0 is used.
            if (stereotypeClassValue != null) {
              for (AbstractCdiBeanDescriptor beanDescriptor : alternatives) {
                PsiMember psiMember = beanDescriptor.getAnnotatedItem();

                if (AnnotationUtil.isAnnotated(psiMember, stereotypeClassValue, 0)) {
                  result.add(beanDescriptor);
                }
              }
            }
          }
        }

        if(result.size() > 0) {
          return result;
        }
      }
    }


    return nonAlternatives;
  }

  /**
   * Raw type-based resolution from the module's CdiManager; none of the container, alternative,
   * veto, discovery or exclude filters are applied here.
   */
  public static Set<CdiBeanDescriptor> getInjectedBeans(@NotNull PsiModifierListOwner psiMember, @NotNull Module module, PsiType type) {
    return CdiManager.getService(module).resolveBeanByType(psiMember, module, type);
  }
}
