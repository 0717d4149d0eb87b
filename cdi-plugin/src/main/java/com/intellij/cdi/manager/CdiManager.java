/*
 * Works out, from source code alone, which CDI beans can fill an injection point inside one IDE
 * module. resolveBeanByType sends array types straight to producer lookup and every other type
 * through resolveBeanByClass. resolveBeanByClass merges class beans (including inheritors and
 * classes that specialize them), producer fields and methods, and extension beans, then narrows
 * the result with @Typed. Qualifier matching lives in hasAnnotated, which checks the injection
 * point's binding annotations against each candidate, including @Named values and binding
 * attributes. Producer members and implicitly produced methods are searched once per module and
 * cached until the tracked modification counters change.
 */
package com.intellij.cdi.manager;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.CdiCustomizationManager;
import com.intellij.cdi.beans.CdiCustomizationProvider;
import com.intellij.cdi.beans.CdiExtensionBeanDescriptor;
import com.intellij.cdi.beans.ManagedBeanDescriptor;
import com.intellij.cdi.jam.CdiJamModel;
import com.intellij.cdi.jam.specialization.CdiSpecializes;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.jam.model.util.JamCommonUtil;
import com.intellij.java.analysis.OuterModelsModificationTrackerManager;
import com.intellij.java.library.JavaLibraryModificationTracker;
import com.intellij.javaee.model.annotations.AnnotationGenericValue;
import com.intellij.javaee.utils.JavaeeClass;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnchor;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementFactory;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiType;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.AnnotatedElementsSearch;
import com.intellij.psi.search.searches.AnnotatedMembersSearch;
import com.intellij.psi.search.searches.ClassInheritorsSearch;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.uast.UastModificationTracker;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.containers.ConcurrentFactoryMap;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;
import org.jetbrains.uast.UAnnotation;
import org.jetbrains.uast.UAnnotationMethod;
import org.jetbrains.uast.UClass;
import org.jetbrains.uast.UMethod;
import org.jetbrains.uast.UastContextKt;

import static com.intellij.cdi.constants.CdiAnnoConstants.ANY_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.APPLICATION_SCOPED_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.DEFAULT_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.DELEGATE_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.NAMED_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.NEW_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.NONBINDING_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.NON_BINDING_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.PRODUCES_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.REQUEST_SCOPED_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.SESSION_SCOPED_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.SINGLETON_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.TYPED_ANNOTATION;
import static com.intellij.cdi.constants.CdiClassesConstants.BEAN_MANAGER;
import static com.intellij.cdi.constants.CdiClassesConstants.FACES_CONTEXT_CLASS;
import static com.intellij.cdi.constants.CdiClassesConstants.FLOW_BUILDER;
import static com.intellij.cdi.constants.CdiClassesConstants.INJECTION_POINT_CLASS;
import static com.intellij.cdi.constants.CdiClassesConstants.INTERCEPTION_FACTORY;
import static com.intellij.cdi.constants.CdiClassesConstants.JMS_CONTEXT;
import static com.intellij.cdi.constants.CdiClassesConstants.JOB_CONTEXT;
import static com.intellij.cdi.constants.CdiClassesConstants.PERSISTENCE_ENTITY_MANAGER;
import static com.intellij.cdi.constants.CdiClassesConstants.REQUEST_CONTEXT_CONTROLLER;
import static com.intellij.cdi.constants.CdiClassesConstants.SECURITY_PRINCIPAL;
import static com.intellij.cdi.constants.CdiClassesConstants.STEP_CONTEXT;
import static com.intellij.cdi.constants.CdiClassesConstants.USER_TRANSACTION;
import static com.intellij.cdi.constants.CdiClassesConstants.VALIDATION_FACTORY;
import static com.intellij.cdi.constants.CdiClassesConstants.VALIDATOR;
import static com.intellij.cdi.manager.CdiDescriptorsFactory.createCdiBeanDescriptor;
import static com.intellij.cdi.manager.CdiDescriptorsFactory.createProducerCdiBeanDescriptor;
import static com.intellij.cdi.utils.CdiCommonUtils.collectExtensionBeanDescriptors;
import static com.intellij.cdi.utils.CdiCommonUtils.getOriginalPsiClass;
import static com.intellij.cdi.utils.CdiCommonUtils.getQualifierAnnotations;
import static com.intellij.cdi.utils.CdiCommonUtils.getQualifierBeanAnnotation;
import static com.intellij.cdi.utils.CdiCommonUtils.isAppropriateBeanCandidate;
import static com.intellij.javaee.model.annotations.AnnotationModelUtil.getPsiClassArrayValue;
import static com.intellij.javaee.web.WebCommonClassNames.HTTP_SERVLET_REQUEST;
import static com.intellij.javaee.web.WebCommonClassNames.HTTP_SESSION;
import static com.intellij.javaee.web.WebCommonClassNames.SERVLET_CONTEXT;

/**
 * Static helper class; most searches are limited to a module together with its dependencies and
 * libraries.
 */
public final class CdiManager {

  /**
   * Types the container supplies by itself. When one of these is requested with no qualifiers,
   * resolvePsiClassBeans returns a single descriptor for that class and skips the bean search.
   * Entries are compared by their fqn(module) name.
   */
  public static final List<JavaeeClass> BUILD_IN_CLASSES =
    List.of(
      BEAN_MANAGER,
      REQUEST_CONTEXT_CONTROLLER,
      INTERCEPTION_FACTORY,
      HTTP_SERVLET_REQUEST,
      HTTP_SESSION,
      JMS_CONTEXT,
      JOB_CONTEXT,
      STEP_CONTEXT,
      SECURITY_PRINCIPAL,
      SERVLET_CONTEXT,
      USER_TRANSACTION,
      VALIDATION_FACTORY,
      VALIDATOR,
      FLOW_BUILDER,
      PERSISTENCE_ENTITY_MANAGER,
      FACES_CONTEXT_CLASS
    );

  /**
   * Scope annotations whose methods count as producers when the module's customization turns on
   * implicit producers; collectImplicitProduces searches for methods carrying each of them.
   */
  public static final List<JavaeeClass> IMPLICIT_PRODUCES_ANNOTATIONS =
    List.of(
      APPLICATION_SCOPED_ANNOTATION,
      SESSION_SCOPED_ANNOTATION,
      REQUEST_SCOPED_ANNOTATION,
      SINGLETON_ANNOTATION
    );

  /**
   * Qualifiers that do not narrow a match. A binding list made only of these is treated as default
   * by isDefaultAnnotations, and both javax and jakarta names are listed so either namespace is
   * recognised.
   */
  private static final Set<String> IGNORED_BINDING_ANNOTATIONS = Set.of(
    DEFAULT_ANNOTATION.jakarta(),
    DEFAULT_ANNOTATION.javax(),
    ANY_ANNOTATION.jakarta(),
    ANY_ANNOTATION.javax(),
    NEW_ANNOTATION.jakarta(),
    NEW_ANNOTATION.javax()
  );

  public static @NotNull Set<CdiBeanDescriptor<?>> resolveBeanByType(@NotNull PsiModifierListOwner psiMember,
                                                                     @NotNull Module module,
                                                                     PsiType type) {
    PsiAnnotation[] bindingTypes = getQualifierAnnotations(psiMember);

    // An array has no class whose beans could be searched, so only producers with an assignable
    // product type are considered.
    if (type instanceof PsiArrayType) {
      return resolveProducesBeans(module, type, bindingTypes);
    }


    PsiClass originalPsiClass = getOriginalPsiClass(type, module);
    if (originalPsiClass != null) {
      Set<CdiBeanDescriptor<?>> descriptors = resolveBeanByClass(module, originalPsiClass, bindingTypes);

      final boolean isDelegate = DELEGATE_ANNOTATION.isAnnotated(psiMember, AnnotationUtil.CHECK_HIERARCHY);
      // Only a delegate injection point needs filtering; ordinary injection points get every
      // resolved descriptor.
      if (!isDelegate) {
        return descriptors;
      }

      // With strict set to false this returns psiMember itself if it is a class; for a field or
      // parameter it returns the class that declares the delegate.
      PsiClass containingClass = PsiTreeUtil.getParentOfType(psiMember, PsiClass.class, false);
      if (containingClass != null) {
        return filterDecoratorDescriptors(descriptors, containingClass);
      }
      return descriptors;
    }

    return Collections.emptySet();
  }

  private static @NotNull Set<CdiBeanDescriptor<?>> filterDecoratorDescriptors(
    @NotNull Set<CdiBeanDescriptor<?>> descriptors, @NotNull PsiClass aClass) {
    Set<CdiBeanDescriptor<?>> nonDecorators = new HashSet<>();
    for (CdiBeanDescriptor<?> descriptor : descriptors) {
      // Checked for each item so a long loop stops promptly when the running operation is
      // cancelled.
      ProgressManager.checkCanceled();
      if (aClass.equals(descriptor.getIdentifyingElement())) {
        continue;
      }
      nonDecorators.add(descriptor);
    }
    return nonDecorators;
  }

  // resolves class descriptor
  public static @NotNull Set<CdiBeanDescriptor<?>> resolveBeanByClass(@NotNull Module module,
                                                                      @Nullable PsiClass psiClass,
                                                                      PsiAnnotation... bindings) {
    // Overload that always includes inheritors of psiClass.
    return resolveBeanByClass(module, psiClass, true, bindings);
  }

  // resolves class descriptor
  public static @NotNull Set<CdiBeanDescriptor<?>> resolveBeanByClass(@NotNull Module module,
                                                                      @Nullable PsiClass psiClass,
                                                                      boolean includeInheritors,
                                                                      PsiAnnotation... bindings) {

    // A null class gives no beans instead of failing, so callers can pass an unresolved type
    // directly.
    if (psiClass == null) {
      return Collections.emptySet();
    }

    // Class beans, producer beans and extension beans all go into one list; equal descriptors may
    // appear more than once here and only collapse when copied into a set at the end.
    List<CdiBeanDescriptor<?>> descriptors = new ArrayList<>();
    Collection<? extends CdiBeanDescriptor<?>> cdiBeanDescriptors =
      resolvePsiClassBeans(module, psiClass, includeInheritors, bindings);

    for (CdiBeanDescriptor<?> beanDescriptor : cdiBeanDescriptors) {
      ProgressManager.checkCanceled();
      // If a bean specializes this managed bean, the specializing bean takes its place in the
      // result.
      CdiBeanDescriptor<?> specializes = getSpecializes(module, beanDescriptor);
      descriptors.add(specializes == null ? beanDescriptor : specializes);
    }

    final JavaPsiFacade javaPsiFacade = JavaPsiFacade.getInstance(module.getProject());
    final PsiElementFactory factory = javaPsiFacade.getElementFactory();
    // Producer lookup works on types, so the class is turned into a type built from the class
    // alone.
    PsiClassType resolveType = factory.createType(psiClass);

    descriptors.addAll(resolveProducesBeans(module, resolveType, bindings));
    descriptors.addAll(resolveExtensionBeanDescriptors(psiClass));

    // @Typed narrowing runs last, so it applies to producer and extension descriptors as well as
    // to class beans.
    Collection<CdiBeanDescriptor<?>> result = filterTypedCandidates(psiClass, descriptors);
    if (result.isEmpty()) {
      return Collections.emptySet();
    }
    // One result comes back as an immutable singleton; more results are copied into a new HashSet,
    // which also merges descriptors that are equal to each other.
    if (result.size() == 1) {
      return Collections.singleton(result.iterator().next());
    }
    return new HashSet<>(result);
  }

  /**
   * Finds extension beans that have at least one supported type assignable to psiClass. If the
   * class belongs to a module, the search uses that module; otherwise it falls back to the
   * project-wide collection with the same assignability filter.
   */
  private static @NotNull Set<CdiExtensionBeanDescriptor> resolveExtensionBeanDescriptors(@NotNull PsiClass psiClass) {
    Module module = ModuleUtilCore.findModuleForPsiElement(psiClass);
    final JavaPsiFacade instance = JavaPsiFacade.getInstance(psiClass.getProject());
    final PsiElementFactory factory = instance.getElementFactory();
    final PsiClassType psiClassType = factory.createType(psiClass);

    if (module != null) {
      return resolveExtensionBeanDescriptors(module, psiClassType);
    }

    Collection<CdiExtensionBeanDescriptor> allDescriptors = collectExtensionBeanDescriptors(psiClass.getProject());
    // A descriptor matches when any one of its supported types can be assigned to the requested
    // class type.
    return allDescriptors.stream().filter(descriptor -> {
      for (PsiType psiType : descriptor.getSupportedTypes()) {
        ProgressManager.checkCanceled();
        if (psiClassType.isAssignableFrom(psiType)) {
          return true;
        }
      }
      return false;
    }).collect(Collectors.toSet());
  }

  /**
   * Applies the same any-supported-type rule as the project-wide branch, but only to the extension
   * descriptors collected for the module.
   */
  private static @NotNull Set<CdiExtensionBeanDescriptor> resolveExtensionBeanDescriptors(@NotNull Module module,
                                                                                          @NotNull PsiClassType psiClassType) {
    Collection<CdiExtensionBeanDescriptor> allDescriptors = collectExtensionBeanDescriptors(module);
    return allDescriptors.stream().filter(descriptor -> {
      for (PsiType psiType : descriptor.getSupportedTypes()) {
        ProgressManager.checkCanceled();
        if (psiClassType.isAssignableFrom(psiType)) {
          return true;
        }
      }
      return false;
    }).collect(Collectors.toSet());
  }

  /**
   * Only managed class beans are checked for specialization; for every other kind of descriptor
   * this returns null, so the caller keeps the original.
   */
  private static @Nullable CdiBeanDescriptor<?> getSpecializes(@NotNull Module module, @NotNull CdiBeanDescriptor<?> candidate) {
    if (candidate instanceof ManagedBeanDescriptor managedBeanDescriptor) {
      return getSpecializesDescriptor(module, managedBeanDescriptor);
    }

    return null;
  }

  /**
   * Scans the module's JAM model and returns a descriptor for the first specializing class whose
   * specialized class equals the candidate's class. If several classes specialize it, the first
   * found wins; null means none.
   */
  private static @Nullable CdiBeanDescriptor<?> getSpecializesDescriptor(@NotNull final Module module,
                                                                         @NotNull final ManagedBeanDescriptor descriptor) {
    final PsiClass candidateClass = descriptor.getIdentifyingElement();

    for (CdiSpecializes<?> specializes : CdiJamModel.getModel(module).getSpecializeses()) {
      ProgressManager.checkCanceled();
      // Only class mappings are considered; other kinds of specialization in the model are
      // skipped.
      if (specializes instanceof CdiSpecializes.ClassMapping mapping) {
        PsiClass specializedClass = mapping.getSpecializedMember();
        if (candidateClass.equals(specializedClass)) {
          return createCdiBeanDescriptor(mapping.getPsiElement());
        }
      }
    }
    return null;
  }

  // Filter beans by type via @Typed
  private static Collection<CdiBeanDescriptor<?>> filterTypedCandidates(@NotNull PsiClass psiClass, @NotNull Collection<CdiBeanDescriptor<?>> descriptors) {
    // Every bean can be assigned to Object, so @Typed cannot exclude anything from an Object
    // lookup and the list is returned unchanged.
    if ("java.lang.Object".equals(psiClass.getQualifiedName())) {
      return descriptors;
    }

    // A descriptor without @Typed is kept. One with @Typed is kept only if some listed class is
    // psiClass or a subtype of it. Example: when Service is requested, a bean with
    // @Typed(ServiceImpl.class), where ServiceImpl implements Service, is kept, while
    // @Typed(Other.class) drops it.
    final List<CdiBeanDescriptor<?>> filtered = new ArrayList<>();
    for (CdiBeanDescriptor<?> descriptor : descriptors) {
      ProgressManager.checkCanceled();
      PsiAnnotation annotation = getAnnotation(descriptor, TYPED_ANNOTATION.fqnFromAnnotated(psiClass));
      if (annotation != null) {
        List<AnnotationGenericValue<PsiClass>> values = getPsiClassArrayValue(annotation, "value");
        // @Typed with an empty value list, such as @Typed(), drops the descriptor from every
        // lookup except Object.
        if (values.isEmpty()) {
          continue;
        }
        for (AnnotationGenericValue<PsiClass> value : values) {
          ProgressManager.checkCanceled();
          PsiClass typedClass = value.getValue();
          // Class literals that do not resolve are ignored; if none of them resolve, the
          // descriptor is dropped.
          if (typedClass == null) {
            continue;
          }
          if (!InheritanceUtil.isInheritorOrSelf(typedClass, psiClass, true)) {
            continue;
          }
          filtered.add(descriptor);
          // One matching type is enough; the break stops the same descriptor from being added
          // twice.
          break;
        }
      }
      else {
        filtered.add(descriptor);
      }
    }
    return filtered;
  }

  /**
   * Only members (classes, fields, methods) are searched for the annotation; any other identifying
   * element is treated as having none.
   */
  private static @Nullable PsiAnnotation getAnnotation(@NotNull CdiBeanDescriptor<?> descriptor, String anno) {
    PsiElement identifyingElement = descriptor.getIdentifyingElement();
    return identifyingElement instanceof PsiMember
           ? AnnotationUtil.findAnnotation((PsiModifierListOwner)identifyingElement, anno)
           : null;
  }

  private static Collection<PsiAnchor> getAnnotatedProducers(@NotNull final Module module) {
    return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> {
      final PsiClass producesAnnoClass = JavaPsiFacade.getInstance(module.getProject())
        .findClass(PRODUCES_ANNOTATION.fqn(module), GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));

      // Without the annotation class on the module's classpath there can be no producers. The
      // empty result is still cached, and a library change invalidates it so that adding the
      // dependency triggers a new search.
      if (producesAnnoClass == null) {
        return CachedValueProvider.Result.create(Collections.emptySet(), JavaLibraryModificationTracker.getInstance(module.getProject()));
      }

      Query<PsiMember> query = AnnotatedMembersSearch.search(producesAnnoClass, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));
      final Collection<PsiAnchor> members = query.mapping(member -> PsiAnchor.create(member)).findAll();
      // This result is invalidated by the outer-models tracker as well as by library changes.
      return CachedValueProvider.Result.create(members, OuterModelsModificationTrackerManager.getInstance(module.getProject()).getTracker(),
                                               JavaLibraryModificationTracker.getInstance(module.getProject()));
    });
  }

  private static @Unmodifiable Set<CdiBeanDescriptor<?>> resolveProducesBeans(@NotNull final Module module,
                                                                              @NotNull final PsiType psiType,
                                                                              final PsiAnnotation[] bindings) {
    Collection<PsiAnchor> producers = getAnnotatedProducers(module);
    // With no @Produces members, an empty set is returned at once.
    if (producers.isEmpty()) {
      return Collections.emptySet();
    }

    Set<PsiMember> candidates = new HashSet<>();
    Set<PsiMember> implicitCandidates = new HashSet<>();

    // Shared filter: members without a product type, including constructors whose return type is
    // null, are ignored. Otherwise a member is added to the given set only when both assignability
    // and the qualifier match succeed.
    BiConsumer<PsiMember, Collection<PsiMember>> candidateHandler = (candidate, collection) -> {
      final PsiType productType = getProductType(candidate);
      if (productType == null) {
        return;
      }
      if (isAssignable(module, productType, psiType) && hasAnnotated(candidate, bindings, module)) {
        collection.add(candidate);
      }
    };

    // Anchors that no longer resolve to an element are dropped before the check on each member.
    producers
      .stream()
      .map(p -> p.retrieve())
      .filter(Objects::nonNull)
      .forEach(candidate -> {
        ProgressManager.checkCanceled();
        if (candidate instanceof PsiMember) {
          candidateHandler.accept((PsiMember)candidate, candidates);
        }
      });

    collectImplicitProduces(module).forEach(candidate -> {
      ProgressManager.checkCanceled();
      candidateHandler.accept(candidate, implicitCandidates);
    });

    // map2SetNotNull leaves out members for which the factory returns null.
    final Set<CdiBeanDescriptor<?>> descriptors = ContainerUtil.map2SetNotNull(candidates, CdiDescriptorsFactory::createProducerCdiBeanDescriptor);
    final Set<CdiBeanDescriptor<?>> implicitDescriptors =
      ContainerUtil.map2SetNotNull(implicitCandidates, given -> createProducerCdiBeanDescriptor(given, true));
    return ContainerUtil.union(descriptors, implicitDescriptors);
  }

  /**
   * Returns methods annotated with any scope in IMPLICIT_PRODUCES_ANNOTATIONS. This happens only
   * when the module has a customization provider that turns on implicit producers; otherwise the
   * list is empty. A method carrying two of these scopes appears once, because results are merged
   * into a set.
   */
  public static Collection<PsiMember> collectImplicitProduces(@NotNull Module module) {
    final CdiCustomizationProvider cdiCustomization = CdiCustomizationManager.getCustomization(module);
    if (cdiCustomization == null || !cdiCustomization.isImplicitProducesEnabled()) {
      return Collections.emptyList();
    }

    GlobalSearchScope searchScope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module);
    Set<PsiMember> implicitProduces = new HashSet<>();

    for (JavaeeClass annoClass : IMPLICIT_PRODUCES_ANNOTATIONS) {
      ProgressManager.checkCanceled();
      Collection<PsiMethod> methods = getCachedAnnotatedMethods(module, annoClass, searchScope);
      implicitProduces.addAll(methods);
    }
    return implicitProduces;
  }

  /**
   * Cached per module: a lazily filled map from each annotation to its annotated methods. Each
   * annotation is searched the first time it is requested, and the whole map is discarded when the
   * UAST modification tracker changes.
   */
  private static Collection<PsiMethod> getCachedAnnotatedMethods(final @NotNull Module module,
                                                                 final @NotNull JavaeeClass annoClass,
                                                                 final @NotNull GlobalSearchScope searchScope) {

    Map<JavaeeClass, Collection<PsiMethod>> map = CachedValuesManager
      .getManager(module.getProject())
      .getCachedValue(module, () -> {
                        var factoryMap = ConcurrentFactoryMap.<JavaeeClass, Collection<PsiMethod>>createMap(annoClass1 -> {
                          return searchAnnotatedMethods(module, annoClass1, searchScope);
                        });

                        return new CachedValueProvider.Result<>(
                          factoryMap,
                          UastModificationTracker.getInstance(module.getProject())
                        );
                      }

      );

    return map.get(annoClass);
  }

  /**
   * Resolves the annotation class in the given scope and lists the methods annotated with it; if
   * the annotation is not on the classpath, the list is empty.
   */
  private static Collection<PsiMethod> searchAnnotatedMethods(@NotNull Module module,
                                                              @NotNull JavaeeClass annoClass,
                                                              @NotNull GlobalSearchScope searchScope) {
    JavaPsiFacade javaPsiFacade = JavaPsiFacade.getInstance(module.getProject());
    PsiClass annoPsiClass = javaPsiFacade.findClass(annoClass.fqn(module), searchScope);
    if (annoPsiClass == null) {
      return Collections.emptyList();
    }
    return AnnotatedElementsSearch.searchPsiMethods(annoPsiClass, searchScope).findAll();
  }

  /**
   * Array products are compared directly. Any other product type is reduced to its class through
   * getOriginalPsiClass and compared as the type built from that class; a product whose class
   * cannot be found never matches.
   */
  private static boolean isAssignable(@NotNull final Module module, PsiType productType, PsiType psiType) {
    if (productType instanceof PsiArrayType) {
      return psiType.isAssignableFrom(productType);
    }

    final PsiClass originalProductClass = getOriginalPsiClass(productType, module);
    if (originalProductClass != null) {
      final PsiClassType originalProductType = JavaPsiFacade.getElementFactory(module.getProject()).createType(originalProductClass);
      return psiType.isAssignableFrom(originalProductType);
    }
    return false;
  }

  /**
   * A producer field's product is its declared type and a method's is its return type; any other
   * member, or null, gives null.
   */
  private static @Nullable PsiType getProductType(@Nullable PsiMember candidate) {
    if (candidate instanceof PsiField) {
      return ((PsiField)candidate).getType();
    }
    if (candidate instanceof PsiMethod) {
      return ((PsiMethod)candidate).getReturnType();
    }
    return null;
  }

  /**
   * Class-bean lookup for psiClass. A class with no qualified name has no beans, Object takes a
   * separate path, and built-in container types return themselves. Otherwise psiClass and, if
   * requested, its inheritors are kept when they are bean candidates with matching qualifiers.
   */
  private static @Unmodifiable Set<? extends CdiBeanDescriptor<?>> resolvePsiClassBeans(@NotNull Module module,
                                                                                        @NotNull PsiClass psiClass,
                                                                                        boolean includeInheritors,
                                                                                        PsiAnnotation[] bindings) {
    final String qualifiedName = psiClass.getQualifiedName();

    if (qualifiedName == null) {
      return Collections.emptySet();
    }

    if ("java.lang.Object".equals(qualifiedName)) {
      return resolveJavaLangObjectBeans(module, psiClass, bindings);
    }

    // && binds tighter than ||: built-in classes return themselves only when there are no
    // qualifiers, while InjectionPoint does so with any qualifiers. Example: @Inject @Named("x")
    // BeanManager goes on to the normal search.
    if (bindings.length == 0 && ContainerUtil.exists(BUILD_IN_CLASSES, given -> qualifiedName.equals(given.fqn(module)))
        || INJECTION_POINT_CLASS.fqn(module).equals(qualifiedName)) {
      return Collections.singleton(createCdiBeanDescriptor(psiClass));
    }

    List<PsiClass> candidates = new ArrayList<>();
    if (includeInheritors) {
      // The processor always returns true, so the search never stops early and every inheritor is
      // examined.
      final Processor<PsiClass> processor = candidate -> {
        ProgressManager.checkCanceled();
        if (isAppropriateBeanCandidate(candidate) && hasAnnotated(candidate, bindings, module)) {
          candidates.add(candidate);
        }
        return true;
      };

      // The inheritor search does not include psiClass itself, so psiClass is passed to the
      // processor first; the true argument asks for inheritors at every depth, not only direct
      // subclasses.
      processor.process(psiClass);
      Query<PsiClass> classQuery = ClassInheritorsSearch.search(psiClass, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module), true);
      classQuery.forEach(processor);
    }

    // Without qualifiers psiClass is added even when includeInheritors is false, so an unqualified
    // lookup still finds the class itself. It may already be in candidates; the conversion to a
    // set below merges equal descriptors.
    if (bindings.length == 0 && isAppropriateBeanCandidate(psiClass)) {
      candidates.add(psiClass);
    }
    return ContainerUtil.map2SetNotNull(candidates, CdiDescriptorsFactory::createCdiBeanDescriptor);
  }

  /**
   * Object lookup. With no qualifiers it gives a single descriptor for Object. With qualifiers it
   * searches only classes carrying the first binding annotation that resolves, rather than every
   * Object inheritor, and keeps the bean candidates that match all bindings.
   */
  private static @Unmodifiable Set<? extends CdiBeanDescriptor<?>> resolveJavaLangObjectBeans(@NotNull Module module,
                                                                                              @NotNull PsiClass psiClass,
                                                                                              final PsiAnnotation[] bindings) {

    if (bindings.length == 0) {
      return Collections.singleton(createCdiBeanDescriptor(psiClass));
    }

    List<PsiClass> candidates = new ArrayList<>();
    final Processor<PsiClass> processor = candidate -> {
      ProgressManager.checkCanceled();
      if (isAppropriateBeanCandidate(candidate)
          && InheritanceUtil.isInheritorOrSelf(candidate, psiClass, true)
          && hasAnnotated(candidate, bindings, module)) {

        candidates.add(candidate);
      }

      return true;
    };

    // Searching by one annotation narrows the candidates, and hasAnnotated in the processor still
    // checks every binding. If no binding resolves, nothing is searched and the result is empty.
    PsiClass annotationClass = getAnnotationClass(bindings);
    if (annotationClass != null) {
      Query<PsiClass> query = AnnotatedElementsSearch.searchPsiClasses(annotationClass, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));
      query.forEach(processor);
    }
    return ContainerUtil.map2SetNotNull(candidates, CdiDescriptorsFactory::createCdiBeanDescriptor);
  }

  /**
   * Returns the class of the first binding whose qualified name resolves anywhere in the project.
   * Bindings with no name or no matching class are skipped; null if none resolves.
   */
  private static @Nullable PsiClass getAnnotationClass(PsiAnnotation[] bindings) {
    for (PsiAnnotation binding : bindings) {
      ProgressManager.checkCanceled();
      String qualifiedName = binding.getQualifiedName();

      if (qualifiedName == null) {
        continue;
      }

      PsiClass aClass = JavaPsiFacade.getInstance(binding.getProject()).findClass(qualifiedName, GlobalSearchScope.allScope(binding.getProject()));
      if (aClass != null) {
        return aClass;
      }
    }
    return null;
  }

  public static boolean hasAnnotated(@Nullable final PsiModifierListOwner candidate,
                                     final PsiAnnotation[] bindings,
                                     final @Nullable Module module) {
    if (candidate == null) {
      return false;
    }

    // Example: an injection point with only @Default, or with no qualifiers at all, lands here
    // because isDefaultAnnotations is true for an empty array.
    if (isDefaultAnnotations(bindings)) {
      return hasImplicitDefaultAnnotation(candidate, module);
    }

    for (PsiAnnotation bindingAnnotation : bindings) {
      ProgressManager.checkCanceled();
      final Project project = bindingAnnotation.getProject();
      // getQualifierBeanAnnotation gives the qualifier name to look for; if it returns null, the
      // binding cannot be matched and the candidate is rejected.
      final String qualifiedName = getQualifierBeanAnnotation(project, bindingAnnotation.getQualifiedName());

      if (qualifiedName == null) {
        return false;
      }

      if (ANY_ANNOTATION.isFqn(qualifiedName)) {
        continue;
      }

      // If candidate lacks the qualifier, it can still match when one of its own annotations is
      // mapped by the customization to this binding's name.
      PsiAnnotation candidateAnno = AnnotationUtil.findAnnotation(candidate, qualifiedName);
      if (candidateAnno == null) {
        // resolve custom qualifier
        boolean result = ContainerUtil.exists(candidate.getAnnotations(), psiAnnotation -> {
          final String anno = psiAnnotation.getQualifiedName();

          Pair<String, String> mapping = CdiCustomizationManager.getQualifierAnnotationMapping(candidate.getProject(), anno);
          return mapping != null
                 && Objects.equals(mapping.first, anno)
                 && Objects.equals(mapping.second, bindingAnnotation.getQualifiedName());
        });
        // No mapped annotation means this binding is not met.
        if (!result) return false;
        continue;
      }

      // Names are compared with defaults filled in. Example: @Inject @Named Service paymentService
      // defaults to "paymentService", and a class PaymentService with a bare @Named also gives
      // "paymentService", so the two match.
      if (NAMED_ANNOTATION.isFqn(qualifiedName)) {
        if (!getNamedValueOrDefault(bindingAnnotation).equals(getNamedValueOrDefault(candidateAnno))) {
          return false;
        }
      }
      else {
        // Each attribute returned for the binding annotation must have an equal value on the
        // candidate's annotation. findAttributeValue also returns declared defaults, so attributes
        // left at their default are compared too.
        for (Pair<String, PsiAnnotationMemberValue> pair : getNonBindingAttributes(bindingAnnotation)) {
          ProgressManager.checkCanceled();

          // TODO: add support of non-binding annotations attr for custom qualifiers
          boolean isCustomQualifier = ContainerUtil.exists(CdiCustomizationManager.getCustomQualifiers(module), customQualifier -> {
              return qualifiedName.equals(customQualifier.getQualifiedName());
            });

          // Custom qualifiers skip attribute comparison, so any attribute values match.
          if (isCustomQualifier) {
            continue;
          }

          boolean hasValue = hasAttributeValue(candidateAnno, pair.first, pair.second);
          if (!hasValue) {
            return false;
          }
        }
      }
    }

    return true;
  }

  private static @NotNull String getNamedValueOrDefault(@NotNull PsiAnnotation psiAnnotation) {
    String value = AnnotationUtil.getStringAttributeValue(psiAnnotation, "value");
    if (StringUtil.isNotEmpty(value)) {
      return value;
    }

    PsiMember psiMember = PsiTreeUtil.getParentOfType(psiAnnotation, PsiMember.class);
    if (psiMember == null) {
      return "";
    }

    String memberName = psiMember.getName();
    return memberName != null
           ? StringUtil.decapitalize(memberName)
           : "";
  }

  /**
   * True when every binding is one of the ignored qualifiers, and also for an empty array, since
   * the loop then finds nothing to reject.
   */
  private static boolean isDefaultAnnotations(PsiAnnotation[] bindings) {
    for (PsiAnnotation binding : bindings) {
      ProgressManager.checkCanceled();
      if (!IGNORED_BINDING_ANNOTATIONS.contains(binding.getQualifiedName())) {
        return false;
      }
    }
    return true;
  }

  /**
   * Collects name and value pairs for every attribute of the annotation's type that carries
   * neither non-binding annotation; values come from findAttributeValue, so defaults are included.
   * The declaration is read through UAST, so annotation types declared in other JVM languages are
   * read as well. An annotation that does not resolve gives an empty set.
   */
  @NotNull
  private static Set<Pair<String, PsiAnnotationMemberValue>> getNonBindingAttributes(PsiAnnotation annotation) {
    Set<Pair<String, PsiAnnotationMemberValue>> pairs = new HashSet<>();

    PsiJavaCodeReferenceElement referenceElement = annotation.getNameReferenceElement();
    if (referenceElement != null) {
      PsiElement resolve = referenceElement.resolve();

      if (resolve != null) {
        final UClass uAnnotation = UastContextKt.toUElement(resolve, UClass.class);
        if (uAnnotation != null && uAnnotation.isAnnotationType()) {
          for (UMethod uMethod : uAnnotation.getMethods()) {
            ProgressManager.checkCanceled();
            if (!(uMethod instanceof UAnnotationMethod)) {
              continue;
            }

            if (!isAnnotated(uMethod, NON_BINDING_ANNOTATION) && !isAnnotated(uMethod, NONBINDING_ANNOTATION)) {
              final String attributeName = uMethod.getName();
              final PsiAnnotationMemberValue value = annotation.findAttributeValue(attributeName);
              pairs.add(Pair.create(attributeName, value));
            }
          }
        }
      }
    }

    return pairs;
  }

  /**
   * True if any annotation on the method has one of the names returned by javaeeClass.all().
   */
  private static boolean isAnnotated(UMethod uMethod, JavaeeClass javaeeClass) {
    return ContainerUtil.exists(uMethod.getUAnnotations(), uAnno -> {
      return ContainerUtil.exists(javaeeClass.all(), fqn -> fqn.equals(uAnno.getQualifiedName()));
    });
  }

  /**
   * Compares one attribute of the binding with the same attribute on the candidate annotation.
   * References such as enum constants match only when both sides resolve to the same element, so
   * Level.HIGH never matches Level.LOW. Other values are compared as the objects
   * JamCommonUtil.getObjectValue computes, and a null on either side counts as a mismatch.
   */
  private static boolean hasAttributeValue(@NotNull PsiAnnotation candidateAnnotation,
                                          @Nullable String name,
                                          @Nullable PsiAnnotationMemberValue value) {
    final PsiAnnotationMemberValue candidateValue = candidateAnnotation.findAttributeValue(name);

    if (value instanceof PsiReference) {
      if (candidateValue instanceof PsiReference) {
        final PsiElement element1 = ((PsiReference)value).resolve();
        final PsiElement element2 = ((PsiReference)candidateValue).resolve();

        return element1 != null && element2 != null && element1.equals(element2);
      }
      else {
        return false;
      }
    }
    final Object attrValue = JamCommonUtil.getObjectValue(value, Object.class);
    final Object candidateAttrValue = JamCommonUtil.getObjectValue(candidateValue, Object.class);

    return attrValue != null && candidateAttrValue != null && attrValue.equals(candidateAttrValue);
  }

  private static boolean hasImplicitDefaultAnnotation(@NotNull PsiModifierListOwner candidate, @Nullable Module module) {
    PsiAnnotation[] qualifierAnnotations = getQualifierAnnotations(candidate, module);

    for (PsiAnnotation binding : qualifierAnnotations) {
      ProgressManager.checkCanceled();
      String qualifiedName = binding.getQualifiedName();

      if (!IGNORED_BINDING_ANNOTATIONS.contains(qualifiedName) && !Objects.equals(NAMED_ANNOTATION.fqn(candidate), qualifiedName)) {
        return false;
      }
    }

    return true;
  }
}
