/*
 * Answers CDI questions about modules and PSI elements: which qualifier, interceptor-binding,
 * scope, stereotype and alternative annotation types apply; whether a class is a managed bean,
 * proxyable, a decorator or an interceptor; and which members produce, dispose or observe. Most
 * module lookups collect annotation types that carry a CDI marker through MetaAnnotationUtil, then
 * test elements against those types' qualified names. Several answers are cached as CachedValues,
 * either under the two private Keys in a module's or class's user data or through getCachedValue.
 * Most are dropped on any PSI modification; the CDI annotation list is dropped on root or
 * dumb-mode changes. Extension beans are found by following observers of AfterBeanDiscovery to
 * their calls of the no-argument addBean.
 */
package com.intellij.cdi.utils;

import com.intellij.cdi.beans.CdiCustomizationManager;
import com.intellij.cdi.beans.CdiExtensionBeanDescriptor;
import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.constants.CdiClassesConstants;
import com.intellij.cdi.jam.CdiJamModel;
import com.intellij.cdi.jam.events.CdiObserves;
import com.intellij.cdi.jam.producers.CdiProduces;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInsight.MetaAnnotationUtil;
import com.intellij.jam.JamService;
import com.intellij.jam.JavaLibraryUtils;
import com.intellij.javaee.ejb.model.EjbAnnotationConstants;
import com.intellij.javaee.utils.JavaeeClass;
import com.intellij.javaee.utils.JavaeeType;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiPrimitiveType;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiTypeParameter;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.AnnotatedMembersSearch;
import com.intellij.psi.search.searches.AnnotatedPackagesSearch;
import com.intellij.psi.search.searches.MethodReferencesSearch;
import com.intellij.psi.util.CachedValue;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CdiCommonUtils {
  /**
   * User-data key under which each module keeps its lazily created vetoed-package cache; see
   * getVetoedPackages.
   */
  private static final Key<CachedValue<Collection<PsiPackage>>> VETOED_PACKAGES = new Key<>("VETOED_PACKAGES");
  /**
   * User-data key under which each PsiClass keeps its cached managed-bean answer; see
   * isManagedBean.
   */
  private static final Key<CachedValue<Boolean>> MANAGED_BEAN = new Key<>("SIMPLE_WEB_BEAN");

  /**
   * Never instantiated; every member is static.
   */
  private CdiCommonUtils() {
  }

  @NotNull
  public static Collection<PsiClass> getQualifierClasses(final PsiModifierListOwner modifierListOwner) {
    // The module is taken from the element itself; an element outside any module gets a null
    // module, which yields no qualifier types and so an empty result.
    return getQualifierClasses(modifierListOwner, ModuleUtilCore.findModuleForPsiElement(modifierListOwner));
  }

  @NotNull
  public static Set<PsiClass> getQualifierClasses(final PsiModifierListOwner modifierListOwner,
                                                  @Nullable Module module) {
    // A HashSet, so each qualifier class appears once and iteration order is not kept.
    final Set<PsiClass> bindingTypes = new HashSet<>();
    for (PsiClass anno : getQualifierClasses(module)) {
      // The qualifier's name goes through getQualifierBeanAnnotation, so a customized mapping can
      // make the element be tested for a different annotation than the qualifier itself; without a
      // mapping the qualifier's own name is used.
      final String annoQualifiedName = getQualifierBeanAnnotation(anno.getProject(), anno.getQualifiedName());
      // CHECK_HIERARCHY lets annotations inherited through the owner's hierarchy count. The set
      // collects the qualifier class, not the mapped name, so with a mapping Q to R an element
      // carrying R adds Q.
      if (annoQualifiedName != null && AnnotationUtil.isAnnotated(modifierListOwner, annoQualifiedName, AnnotationUtil.CHECK_HIERARCHY)) {
        bindingTypes.add(anno);
      }
    }
    return bindingTypes;
  }

  /**
   * Finds the qualifier classes through the element's module, then returns the annotations on the
   * element whose names equal those classes' own qualified names.
   */
  public static PsiAnnotation @NotNull [] getQualifierAnnotations(PsiModifierListOwner psiModifierListOwner) {
    final Collection<String> strings = getQualifiedNames(getQualifierClasses(psiModifierListOwner));
    return AnnotationUtil.findAnnotations(psiModifierListOwner, strings);
  }

  @NotNull
  public static Set<PsiClass> getInterceptorBindingTypesClasses(final PsiModifierListOwner modifierListOwner,
                                                                @Nullable Module module) {
    // Same pattern as the qualifier overload, but the binding type's own name is used with no
    // customization mapping.
    final Set<PsiClass> bindingTypes = new HashSet<>();
    for (PsiClass anno : getInterceptorBindingTypesClasses(module)) {
      final String annoQualifiedName = anno.getQualifiedName();
      if (annoQualifiedName != null && AnnotationUtil.isAnnotated(modifierListOwner, annoQualifiedName, AnnotationUtil.CHECK_HIERARCHY)) {
        bindingTypes.add(anno);
      }
    }
    return bindingTypes;
  }

  @NotNull
  public static Collection<PsiClass> getQualifierClasses(@Nullable Module module) {
    // A null module short-circuits to an empty list; otherwise the result holds the annotation
    // types found under the module for the qualifier marker, whose name variant is chosen for that
    // module.
    return module == null
                                                ? Collections.emptyList()
                                                : MetaAnnotationUtil.getAnnotationTypesWithChildren(module, CdiAnnoConstants.QUALIFIER_ANNOTATION.fqn(module), false);
  }

  @NotNull
  public static Collection<PsiClass> getInterceptorBindingTypesClasses(@Nullable Module module) {
    // Same lookup as for qualifiers, keyed by the interceptor-binding marker; a null module again
    // yields an empty list.
    return module == null
                                                ? Collections.emptyList()
                                                : MetaAnnotationUtil.getAnnotationTypesWithChildren(module, CdiAnnoConstants.INTERCEPTOR_BINDING_ANNOTATION.fqn(module), false);
  }

  @NotNull
  public static Collection<String> getBindingTypesQualifiedNames(@NotNull Module module) {
    // Names only; classes without a qualified name are dropped by getQualifiedNames.
    return getQualifiedNames(getQualifierClasses(module));
  }

  @NotNull
  public static Collection<PsiClass> getNormalScopeTypesClasses(@NotNull Module module) {
    // Annotation types in the module that carry the normal-scope marker; the String variant below
    // maps them to names.
    return MetaAnnotationUtil.getAnnotatedTypes(module, CdiAnnoConstants.NORMAL_SCOPE_ANNOTATION.fqn(module));
  }

  @NotNull
  public static Collection<String> getNormalScopeQualifiedNames(@NotNull Module module) {
    return getQualifiedNames(getNormalScopeTypesClasses(module));
  }

  @NotNull
  public static Collection<PsiClass> getScopeTypesClasses(@NotNull Module module) {
    // Annotation types that carry the scope marker, the non-normal counterpart of the lookup
    // above.
    return MetaAnnotationUtil.getAnnotatedTypes(module, CdiAnnoConstants.SCOPE_ANNOTATION.fqn(module));
  }

  @NotNull
  public static Collection<String> getScopeQualifiedNames(@NotNull Module module) {
    return getQualifiedNames(getScopeTypesClasses(module));
  }

  @NotNull
  public static Collection<PsiClass> getDeploymentTypesClasses(@NotNull Module module) {
    // Annotation types carrying the deployment-type marker; used only to widen
    // collectCdiBeansAnnotations.
    return MetaAnnotationUtil.getAnnotatedTypes(
            module, CdiAnnoConstants.DEPLOYMENT_TYPE_ANNOTATION.fqn(module));
  }

  @NotNull
  public static Collection<String> getStereotypeAnnotationNames(@NotNull Module module) {
    return getQualifiedNames(getStereotypeAnnotationClasses(module));
  }

  @NotNull
  public static Collection<PsiClass> getStereotypeAnnotationClasses(@NotNull Module module) {
    // Every stereotype annotation type in the module; the filtering overloads below build on this
    // list.
    return MetaAnnotationUtil.getAnnotatedTypes(
            module, CdiAnnoConstants.STEREOTYPE_ANNOTATION.fqn(module));
  }

  /**
   * Returns packages to which the Vetoed annotation has been applied.
   *
   * @param module module
   * @return packages to which the Vetoed annotation has been applied.
   */
  @NotNull
  public static Collection<PsiPackage> getVetoedPackages(@NotNull Module module) {
    // The CachedValue object itself is created once per module and stored in user data; only its
    // value is recomputed.
    CachedValue<Collection<PsiPackage>> cachedValue = module.getUserData(VETOED_PACKAGES);
    if (cachedValue == null) {
      cachedValue = CachedValuesManager.getManager(module.getProject()).createCachedValue(
              () -> {
                // Scope covers the module, its dependencies and libraries; the false argument
                // leaves test sources out.
                final GlobalSearchScope scope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module, false);
                final PsiClass psiClass = JavaPsiFacade.getInstance(module.getProject()).findClass(CdiAnnoConstants.VETOED_ANNOTATION.fqn(module), scope);
                // If the Vetoed annotation class cannot be found in that scope, no package search
                // runs and the result is an empty set.
                @SuppressWarnings("ConstantConditions")
                final Collection<PsiPackage> packages = (psiClass == null) ? Collections.emptySet() : AnnotatedPackagesSearch.search(psiClass, scope).findAll();
                // Tied to the PSI modification count, so any code change forces a fresh package
                // search on the next call.
                return CachedValueProvider.Result.create(packages, PsiModificationTracker.MODIFICATION_COUNT);
              }, false);
      module.putUserData(VETOED_PACKAGES, cachedValue);
    }
    return cachedValue.getValue();
  }

  @NotNull
  public static Collection<PsiClass> getAlternativeStereotypeAnnotationClasses(@NotNull Module module) {
    // Keeps the stereotype types that also carry the Alternative annotation, checked through the
    // hierarchy.
    final Set<PsiClass> alternativeStereotypeAnnotations = new HashSet<>();
    final String alternativeAnnotationFqn = CdiAnnoConstants.ALTERNATIVE_ANNOTATION.fqn(module);

    for (PsiClass psiClass : MetaAnnotationUtil.getAnnotatedTypes(
            module, CdiAnnoConstants.STEREOTYPE_ANNOTATION.fqn(module))) {
      if (AnnotationUtil.isAnnotated(psiClass, alternativeAnnotationFqn, AnnotationUtil.CHECK_HIERARCHY)) {
        alternativeStereotypeAnnotations.add(psiClass);
      }
    }
    // Returns the shared empty set when nothing matched, rather than the empty HashSet.
    return alternativeStereotypeAnnotations.isEmpty() ? Collections.emptySet() : alternativeStereotypeAnnotations;
  }

  @NotNull
  public static Collection<PsiClass> getStereotypeAnnotationClasses(Module module, String... encapsulatedClasses) {
    // With no names to match, no stereotype can qualify, so the module search is skipped.
    if (encapsulatedClasses.length == 0) {
      return Collections.emptyList();
    }

    final List<PsiClass> stereotypes = new ArrayList<>();
    for (PsiClass stereotypeAnnoPsiClass : getStereotypeAnnotationClasses(module)) {
      // Flag 0 means only annotations written directly on the stereotype count; a stereotype
      // matches if it carries any one of the given names.
      if (stereotypeAnnoPsiClass.isAnnotationType() && AnnotationUtil.isAnnotated(stereotypeAnnoPsiClass, Arrays.asList(encapsulatedClasses), 0)) {
        stereotypes.add(stereotypeAnnoPsiClass);
      }
    }
    // An empty result becomes the shared empty list instead of the ArrayList.
    return stereotypes.isEmpty() ? Collections.emptyList() : stereotypes;
  }

  @NotNull
  public static Collection<String> getQualifiedNames(final Iterable<? extends PsiClass> annotations) {
    // mapNotNull drops classes whose qualified name is null, such as anonymous or local classes,
    // so the result can be shorter than the input.
    return ContainerUtil.mapNotNull(annotations, (Function<PsiClass, String>)psiClass -> psiClass.getQualifiedName());
  }

  public static boolean isManagedBean(@NotNull PsiClass psiClass) {
    // Per-class cache: the CachedValue is built on first use and kept in the class's user data.
    CachedValue<Boolean> cachedValue = psiClass.getUserData(MANAGED_BEAN);
    if (cachedValue == null) {
      cachedValue = CachedValuesManager.getManager(psiClass.getProject()).createCachedValue(
              () -> new CachedValueProvider.Result<>(CdiManagedBeanValidationUtils.isManagedBean(psiClass), PsiModificationTracker.MODIFICATION_COUNT), false);
      psiClass.putUserData(MANAGED_BEAN, cachedValue);
    }

    final Boolean value = cachedValue.getValue();
    // A null cached value is read as false.
    return value != null && value;
  }

  public static boolean isInjectAvailable(@Nullable Module module) {
    // Needs a live module whose libraries hold the Inject annotation in the name variant chosen
    // for that module.
    return module != null && !module.isDisposed() && JavaLibraryUtils.hasLibraryClass(module, CdiAnnoConstants.INJECT_ANNOTATION.fqn(module));
  }

  public static boolean isCdiInstalled(@Nullable Module module) {
    // Same check, keyed on the Instance interface instead of Inject.
    return module != null && !module.isDisposed() && JavaLibraryUtils.hasLibraryClass(module, CdiClassesConstants.ENTERPRISE_INJECT_INSTANCE.fqn(module));
  }

  public static boolean isCdiAvailable(@Nullable Project project) {
    // Project-wide check that tries every name variant of Instance and stops at the first one
    // found.
    for (String className : CdiClassesConstants.ENTERPRISE_INJECT_INSTANCE.all()) {
      if (JavaLibraryUtils.hasLibraryClass(project, className)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isCdiInstalled(@Nullable Module module, @NotNull CdiVersion version) {
    // Detects a version by probing one marker class per version; a null or disposed module is
    // never reported as having CDI.
    if (module == null || module.isDisposed()) {
      return false;
    }
    else if (version == CdiVersion.CDI_3_0) {
      // CDI_3_0 is recognized by the jakarta RequestContextController, CDI_2_0 by the javax one,
      // CDI_1_1 by javax Vetoed and CDI_1_0 by javax Instance.
      return JavaLibraryUtils.hasLibraryClass(module, CdiClassesConstants.REQUEST_CONTEXT_CONTROLLER.jakarta());
    }
    else if (version == CdiVersion.CDI_2_0) {
      return JavaLibraryUtils.hasLibraryClass(module, CdiClassesConstants.REQUEST_CONTEXT_CONTROLLER.javax());
    }
    else if (version == CdiVersion.CDI_1_1) {
      return JavaLibraryUtils.hasLibraryClass(module, CdiAnnoConstants.VETOED_ANNOTATION.javax());
    }
    else if (version == CdiVersion.CDI_1_0) {
      return JavaLibraryUtils.hasLibraryClass(module, CdiClassesConstants.ENTERPRISE_INJECT_INSTANCE.javax());
    }
    // Any other version value falls through to false.
    return false;
  }
  
  public static List<String> getCdiAnnotations(Module module) {
    return CachedValuesManager.getManager(module.getProject()).getCachedValue(
            module, () -> {
              final DumbService dumbService = DumbService.getInstance(module.getProject());
              // While indexes are unavailable no class can be resolved, so an empty list is cached
              // with DumbService as its dependency and is rebuilt once indexing ends.
              if (dumbService.isDumb()) {
                return CachedValueProvider.Result.createSingleDependency(Collections.emptyList(), dumbService);
              }
              // The full list is cached until project roots change; ordinary PSI edits do not
              // rebuild it.
              return CachedValueProvider.Result.createSingleDependency(findCdiAnnotationsFromCdiAnnoConstants(module),
                                                                       ProjectRootManager.getInstance(module.getProject()));
            });
  }

  private static List<String> findCdiAnnotationsFromCdiAnnoConstants(Module module) {
    List<String> annotations = new ArrayList<>();
    try {
      // Reads every public field of CdiAnnoConstants reflectively; the null receiver reads static
      // fields.
      for (Field field : CdiAnnoConstants.class.getFields()) {
        final Object value = field.get(null);
        if (value instanceof String) {
          // Plain String constants are used as they are; JavaeeClass constants contribute every
          // name variant they hold; other field types are ignored.
          annotations.add((String)value);
        }
        else if (value instanceof JavaeeClass) {
          ContainerUtil.addAll(annotations, ((JavaeeClass)value).all());
        }
      }
    }
    catch (IllegalAccessException e) {
      // getFields returns only public fields, so this access error is treated as impossible and
      // turned into an AssertionError.
      throw new AssertionError(e);
    }

    final JavaPsiFacade javaPsi = JavaPsiFacade.getInstance(module.getProject());
    final GlobalSearchScope scope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module);
    // Keeps only the names that resolve to a class in the module's scope with dependencies and
    // libraries.
    return ContainerUtil.filter(annotations, annotationFqn -> javaPsi.findClass(annotationFqn, scope) != null);
  }

  public static boolean isDecorator(@NotNull PsiClass psiClass) {
    // Flag 0: only a Decorator annotation written on the class itself counts, not one inherited
    // from a superclass.
    return AnnotationUtil.isAnnotated(psiClass, CdiAnnoConstants.DECORATOR_ANNOTATION.fqn(psiClass), 0);
  }

  public static boolean isInterceptor(@NotNull PsiClass psiClass) {
    // Same direct-only check for the Interceptor annotation.
    return AnnotationUtil.isAnnotated(psiClass, CdiAnnoConstants.INTERCEPTOR_ANNOTATION.fqn(psiClass), 0);
  }

  public static boolean isAlternative(@NotNull PsiMember psiMember) {
    // A member counts as alternative when it is marked alternative itself or, for classes only,
    // when any of its producer fields or methods is.
    if (isAlternativeAnnotated(psiMember)) {
      return true;
    }
    else if (psiMember instanceof PsiClass) {
      final PsiClass psiClass = (PsiClass)psiMember;
      if (hasAlternativeProducers(psiClass)) {
        return true;
      }
    }
    return false;
  }

  public static boolean isAlternativeAnnotated(@NotNull PsiMember psiMember) {
    // First test: the Alternative annotation written directly on the member.
    if (AnnotationUtil.isAnnotated(psiMember, CdiAnnoConstants.ALTERNATIVE_ANNOTATION.fqn(psiMember), 0)) {
      return true;
    }

    // The two remaining tests need a module; a member outside any module only gets the direct
    // check above.
    final Module module = ModuleUtilCore.findModuleForPsiElement(psiMember);
    if (module != null) {
      // Second test: any stereotype that itself carries Alternative, written directly on the
      // member.
      if (AnnotationUtil.isAnnotated(psiMember, getQualifiedNames(getAlternativeStereotypeAnnotationClasses(module)), 0)) {
        return true;
      }

      // Third test: alternative annotations registered through CdiCustomizationManager for this
      // module.
      final List<String> alternativeAnnotations = CdiCustomizationManager.getCustomAlternativeAnnotations(module);
      if (AnnotationUtil.isAnnotated(psiMember, alternativeAnnotations, 0)) {
        return true;
      }
    }
    return false;
  }
  
  public static boolean hasAlternativeProducers(@NotNull PsiClass psiClass) {
    // getProducerFields uses getAllFields, so an alternative producer declared in a superclass
    // also makes the subclass count.
    for (PsiField field : getProducerFields(psiClass)) {
      if (isAlternativeAnnotated(field)) {
        return true;
      }
    }

    for (PsiMethod psiMethod : getProducerMethods(psiClass)) {
      if (isAlternativeAnnotated(psiMethod)) {
        return true;
      }
    }
    return false;
  }

  @Nullable
  public static PsiClass getOriginalPsiClass(PsiType type, @NotNull final Module module) {
    // For class types, unwraps Provider or a direct subtype of it to the class of its single type
    // argument. Provider<Foo> yields Foo; Provider<? extends Foo> has a wildcard argument, not a
    // class type, so the resolved Provider class is returned instead.
    if (type instanceof PsiClassType) {
      final PsiClassType psiClassType = (PsiClassType)type;
      final PsiClassType providerClass = getProviderClass(psiClassType);
      if (providerClass != null) {
        final List<PsiType> psiTypes = resolveGenerics(providerClass);
        if (psiTypes.size() == 1) {
          final PsiType genericPsiType = psiTypes.get(0);
          if (genericPsiType instanceof PsiClassType) {
            return ((PsiClassType)genericPsiType).resolve();
          }
        }
      }
      // Non-provider class types, and providers whose argument could not be unwrapped, resolve to
      // their own class, which may be null.
      return psiClassType.resolve();
    }
    else if (type instanceof PsiPrimitiveType) {
      // Primitives map to their boxed class, e.g. int to java.lang.Integer, looked up in the
      // module's scope with dependencies and libraries; any other type kind yields null.
      final String name = ((PsiPrimitiveType)type).getBoxedTypeName();
      if (!StringUtil.isEmptyOrSpaces(name)) {
        return JavaPsiFacade.getInstance(module.getProject()).findClass(name, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));
      }
    }
    return null;
  }
  
  @Nullable
  private static PsiClassType getProviderClass(@NotNull PsiClassType psiClassType) {
    final PsiClass psiClass = psiClassType.resolve();
    if (psiClass == null) {
      return null;
    }

    final String qualifiedName = psiClass.getQualifiedName();
    // The type is itself a Provider, so it is returned as given, keeping its type arguments.
    if (CdiClassesConstants.INJECT_PROVIDER.isFqn(qualifiedName)) {
      return psiClassType;
    }

    // getSuperTypes gives only the direct supertypes, already substituted, so Instance<Foo> yields
    // Provider<Foo> when Provider is a direct supertype; deeper ancestors are not searched.
    for (PsiType type : psiClassType.getSuperTypes()) {
      if (type instanceof PsiClassType) {
        final PsiClass superClass = ((PsiClassType)type).resolve();
        if (superClass != null && CdiClassesConstants.INJECT_PROVIDER.isFqn(superClass.getQualifiedName())) {
          return (PsiClassType)type;
        }
      }
    }
    return null;
  }

  /**
   * Returns one entry per type parameter of the resolved class, in declaration order, each
   * substituted by the type's arguments: Map<String, Integer> gives [String, Integer]. An
   * unresolved class gives an empty list.
   */
  public static List<PsiType> resolveGenerics(PsiClassType classType) {
    final List<PsiType> generics = new SmartList<>();
    final PsiClassType.ClassResolveResult resolveResult = classType.resolveGenerics();
    final PsiClass psiClass = resolveResult.getElement();
    final PsiSubstitutor substitutor = resolveResult.getSubstitutor();
    if (psiClass != null) {
      for (PsiTypeParameter typeParameter : psiClass.getTypeParameters()) {
        // For a raw type the substitutor may leave no argument, so entries can be null; callers
        // check with instanceof.
        generics.add(substitutor.substitute(typeParameter));
      }
    }
    return generics;
  }

  /**
   * Only class types can be proxyable; primitives, arrays and every other type kind return false.
   */
  public static boolean isProxyable(@NotNull PsiType psiType) {
    if (psiType instanceof PsiPrimitiveType) {
      return false;
    }

    if (psiType instanceof PsiArrayType) {
      return false;
    }

    if (psiType instanceof PsiClassType) {
      return isClassProxyable(((PsiClassType)psiType).resolve());
    }

    return false;
  }

  /**
   * @param psiClass Class need to be verified if it has implicit or explicit proxy
   * @return false if psiClass should not have implicit or explicit proxy, true otherwise
   */
  public static boolean isClassProxyable(@Nullable final PsiClass psiClass) {
    // An unresolved class cannot be proxied. Interfaces return true before the constructor and
    // modifier checks run.
    if (psiClass == null) return false;

    // Any interface can be proxied.
    if (psiClass.isInterface()) return true;

    // Classes without appropriate constructor cannot have proxy.
    if (!CdiManagedBeanValidationUtils.hasAppropriateConstructor(psiClass)) return false;

    // Private or final classes cannot have proxy.
    final PsiModifierList modifierList = psiClass.getModifierList();
    if (modifierList != null && (modifierList.hasModifierProperty(PsiModifier.PRIVATE) || modifierList.hasModifierProperty(PsiModifier.FINAL))) {
      return false;
    }

    // Classes that have final methods cannot have proxy.
    for (PsiMethod psiMethod : psiClass.getMethods()) {
      // getMethods covers methods declared in this class, not inherited ones.
      if (psiMethod.getModifierList().hasModifierProperty(PsiModifier.FINAL)) {
        return false;
      }
    }

    return true;
  }

  @NotNull
  public static List<PsiMethod> getProducerMethods(@NotNull PsiClass psiClass) {
    // getAllMethods includes inherited methods, so producers declared in superclasses are returned
    // too.
    return filterProducers(psiClass.getAllMethods());
  }

  @NotNull
  public static List<PsiField> getProducerFields(@NotNull PsiClass psiClass) {
    return filterProducers(psiClass.getAllFields());
  }

  private static <T extends PsiMember> List<T> filterProducers(T[] members) {
    // Flag 0: the Produces annotation must be written on the member itself.
    return ContainerUtil.filter(members, member -> CdiAnnoConstants.PRODUCES_ANNOTATION.isAnnotated(member, 0));
  }

  public static List<PsiMember> getPsiTypeProducers(@NotNull Module module, @NotNull PsiType psiType) {
    List<PsiMember> producers = new ArrayList<>();
    // Goes over every producer in the module's JAM model, not only those of one class.
    for (CdiProduces<?> jamProduces : CdiJamModel.getModel(module).getProduces()) {
      PsiType productType = jamProduces.getProductType();
      // A producer matches when the requested type can be assigned to its product type: a request
      // for ArrayList matches a producer of List. Producers with an unresolved product type are
      // skipped.
      if (productType != null && productType.isAssignableFrom(psiType)) {
        producers.add(jamProduces.getPsiElement());
      }
    }
    return producers;
  }

  @NotNull
  public static Set<PsiMethod> getDisposerMethods(@NotNull PsiClass psiClass) {
    // The Disposes name variant is chosen for the class's context.
    final String disposerAnno = CdiAnnoConstants.DISPOSES_ANNOTATION.fqn(psiClass);
    final PsiMethod [] methods = psiClass.getAllMethods();
    final Set<PsiMethod> disposerMethods = new HashSet<>();
    for (PsiMethod psiMethod : methods) {
      for (PsiParameter psiParameter : psiMethod.getParameterList().getParameters()) {
        if (AnnotationUtil.isAnnotated(psiParameter, disposerAnno, 0)) {
          disposerMethods.add(psiMethod);
          // One annotated parameter is enough; break stops the scan so each method is added once.
          break;
        }
      }
    }
    return disposerMethods;
  }

  @NotNull
  public static List<PsiMethod> getObservesMethods(@NotNull PsiClass psiClass) {
    final PsiMethod[] methods = psiClass.getAllMethods();
    // Unlike disposers, a list is used, so methods keep the order given by getAllMethods.
    final List<PsiMethod> observesMethods = new SmartList<>();
    // Either Observes or ObservesAsync on a parameter marks the method as an observer.
    final List<String> annotations = Arrays.asList(CdiAnnoConstants.OBSERVES_ANNOTATION.fqn(psiClass), CdiAnnoConstants.OBSERVES_ASYNC_ANNOTATION.fqn(psiClass));
    for (PsiMethod psiMethod : methods) {
      for (PsiParameter psiParameter : psiMethod.getParameterList().getParameters()) {
        if (AnnotationUtil.isAnnotated(psiParameter,annotations, 0)) {
          observesMethods.add(psiMethod);
          break;
        }
      }
    }

    return observesMethods;
  }

  public static boolean isClassContainsCdiAnnotations(final PsiClass psiClass, final Module module) {
    // Rebuilds the full annotation list on each call; only its parts served by getCdiAnnotations
    // come from a cache.
    return isClassContainsCdiAnnotations(psiClass, collectCdiBeansAnnotations(module));
  }

  public static boolean isClassContainsCdiAnnotations(@NotNull PsiClass psiClass, @NotNull final List<String> annos) {
    // Checks the class, its declared fields, its declared methods and those methods' parameters,
    // returning on the first annotation from the list; inherited members are not examined.
    if (AnnotationUtil.findAnnotation(psiClass, annos) != null) {
      return true;
    } else {
      for (PsiField field : psiClass.getFields()) {
        if (AnnotationUtil.findAnnotation(field, annos) != null) {
          return true;
        }
      }
      for (PsiMethod psiMethod : psiClass.getMethods()) {
        if (AnnotationUtil.findAnnotation(psiMethod, annos) != null) {
          return true;
        }
        for (PsiParameter parameter : psiMethod.getParameterList().getParameters()) {
          if (AnnotationUtil.findAnnotation(parameter, annos) != null) {
            return true;
          }
        }
      }
    }
    return false;
  }

  public static List<String> collectCdiBeansAnnotations(final Module module) {
    // Concatenates several name sources without removing duplicates; callers only test membership.
    final List<String> annotations = new ArrayList<>(getCdiAnnotations(module));
    annotations.addAll(getBindingTypesQualifiedNames(module));
    annotations.addAll(getQualifiedNames(getNormalScopeTypesClasses(module)));
    annotations.addAll(getQualifiedNames(getDeploymentTypesClasses(module)));
    annotations.addAll(getQualifiedNames(getStereotypeAnnotationClasses(module)));
    annotations.addAll(getQualifiedNames(getScopeTypesClasses(module)));
    // Annotations registered through CdiCustomizationManager are appended last.
    annotations.addAll(CdiCustomizationManager.getCustomBeanAnnotations(module));

    return annotations;
  }

  public static boolean hasImplicitArchive(@NotNull final Module module) {
    // Cached per module and recomputed after any PSI modification, since adding or removing an
    // annotated class changes the answer.
    return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () ->
      new CachedValueProvider.Result<>(hasBeanDefinedClasses(module), PsiModificationTracker.MODIFICATION_COUNT));
  }

  public static boolean hasBeanDefinedClasses(@NotNull final Module module) {
    final JavaPsiFacade javaPsiFacade = JavaPsiFacade.getInstance(module.getProject());
    final GlobalSearchScope searchScope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module);

    // Searches in the order getBeanDefiningAnnotations yields and stops at the first annotation
    // that has any annotated member.
    for (String anno : getBeanDefiningAnnotations(module)) {
      if (hasAnnotatedMembers(javaPsiFacade, searchScope, anno)) {
        return true;
      }
    }

    // EJB session annotations also count: Stateful and Stateless, each tried in both javax and
    // jakarta forms.
    if (hasAnnotatedMembers(javaPsiFacade, searchScope, EjbAnnotationConstants.STATEFUL_ANNO.javax())) {
      return true;
    }

    if (hasAnnotatedMembers(javaPsiFacade, searchScope, EjbAnnotationConstants.STATEFUL_ANNO.jakarta())) {
      return true;
    }

    if (hasAnnotatedMembers(javaPsiFacade, searchScope, EjbAnnotationConstants.STATELESS_ANNO.javax())) {
      return true;
    }

    if (hasAnnotatedMembers(javaPsiFacade, searchScope, EjbAnnotationConstants.STATELESS_ANNO.jakarta())) {
      return true;
    }

    return false;
  }

  public static boolean hasAnnotatedMembers(@NotNull final JavaPsiFacade javaPsiFacade, @NotNull final GlobalSearchScope searchScope, @NotNull final String anno) {
    // If the annotation class cannot be found in the scope, returns false without searching;
    // otherwise findFirst stops after the first annotated member.
    final PsiClass annoClass = javaPsiFacade.findClass(anno, searchScope);
    return annoClass != null && AnnotatedMembersSearch.search(annoClass, searchScope).findFirst() != null;
  }

  @NotNull
  public static Set<String> getBeanDefiningAnnotations(@NotNull final Module module) {
    // A LinkedHashSet drops duplicates and keeps order: normal scopes first, then Decorator,
    // Interceptor, stereotypes and Dependent, which is the order hasBeanDefinedClasses searches
    // in.
    final Set<String> annotations = new LinkedHashSet<>(getNormalScopeQualifiedNames(module));

    annotations.add(CdiAnnoConstants.DECORATOR_ANNOTATION.fqn(module));
    annotations.add(CdiAnnoConstants.INTERCEPTOR_ANNOTATION.fqn(module));
    annotations.addAll(getStereotypeAnnotationNames(module));
    annotations.add(CdiAnnoConstants.DEPENDENT_ANNOTATION.fqn(module));

    return annotations;
  }

  @NotNull
  public static Set<CdiExtensionBeanDescriptor> collectExtensionBeanDescriptors(@NotNull Project project) {
    // Cached per project and recomputed after any PSI modification; javax and jakarta results are
    // merged into one set.
    return CachedValuesManager.getManager(project).getCachedValue(project, () -> {
      Set<CdiExtensionBeanDescriptor> newDescriptors = new HashSet<>();
      newDescriptors.addAll(getJavaeeDescriptors(project, JavaeeType.JAVAX));
      newDescriptors.addAll(getJavaeeDescriptors(project, JavaeeType.JAKARTA));
      return CachedValueProvider.Result.create(newDescriptors, PsiModificationTracker.MODIFICATION_COUNT);
    });
  }

  @NotNull
  private static Set<CdiExtensionBeanDescriptor> getJavaeeDescriptors(@NotNull Project project, @NotNull JavaeeType javaeeType) {
    Set<CdiExtensionBeanDescriptor> descriptors = new HashSet<>();
    // allScope takes in the whole project including libraries.
    Collection<CdiObserves> afterBeanDiscoveryObserves = getAfterBeanDiscoveryObserves(project, javaeeType, GlobalSearchScope.allScope(project));
    if (afterBeanDiscoveryObserves.size() > 0) {
      for (CdiObserves observe : afterBeanDiscoveryObserves) {
        // addAllNotNull copies the descriptors while skipping null entries.
        ContainerUtil.addAllNotNull(descriptors, collectBeanDescriptors(observe, javaeeType));
      }
    }
    return descriptors;
  }

  @NotNull
  private static Set<CdiExtensionBeanDescriptor> collectBeanDescriptors(@NotNull CdiObserves observe, @NotNull JavaeeType javaeeType) {
    final PsiMethod method = observe.getPsiMethod();
    if (method != null) {
      // AfterBeanDiscovery is looked up in the observer method's resolve scope, under the
      // namespace being processed.
      final PsiClass aClass = JavaPsiFacade.getInstance( method.getProject()).findClass(CdiClassesConstants.AFTER_BEAN_DISCOVERY.fqn(javaeeType), method.getResolveScope());
      if (aClass != null) {
        // findMethodsByName with true includes inherited methods; the first addBean overload that
        // takes no parameters is used and the loop returns at once.
        for (PsiMethod psiMethod : aClass.findMethodsByName("addBean", true)) {
          if (psiMethod.getParameterList().getParametersCount() == 0) {
            // The LocalSearchScope limits the search to calls written inside this observer method.
            return searchAddBeanExpressions(psiMethod, new LocalSearchScope(method));
          }
        }
      }
    }
    // Reached when the method, the AfterBeanDiscovery class or a no-argument addBean is missing.
    return Collections.emptySet();
  }

  @NotNull
  private static Set<CdiExtensionBeanDescriptor> searchAddBeanExpressions(@NotNull final PsiMethod addBeanMethod, @NotNull final SearchScope searchScope) {
    @NotNull Set<CdiExtensionBeanDescriptor> set = new LinkedHashSet<>();
    MethodReferencesSearch.search(addBeanMethod, searchScope, true).forEach(psiReference -> {
      // The enclosing call expression of each reference becomes one descriptor; references outside
      // a call are skipped.
      final PsiMethodCallExpression methodCallExpression = PsiTreeUtil.getParentOfType(psiReference.getElement(), PsiMethodCallExpression.class);
      if (methodCallExpression!=null) {
        set.add(CdiExtensionBeanDescriptor.create(methodCallExpression));
      }
      // Returning true keeps the search going, so every call in scope is collected.
      return true;
    });
    return set;
  }

  @NotNull
  private static Collection<CdiObserves> getAfterBeanDiscoveryObserves(@NotNull Project project, @NotNull JavaeeType javaeeType, @NotNull GlobalSearchScope scope) {
    // Gathers every parameter annotated with Observes for the given namespace across the scope.
    final List<CdiObserves> observes = JamService.getJamService(project).getJamParameterElements(
            CdiObserves.OBSERVES_JAM_KEY, CdiAnnoConstants.OBSERVES_ANNOTATION.fqn(javaeeType), scope);
    // Keeps only observers whose parameter type is or extends AfterBeanDiscovery, collected into a
    // set.
    return observes.stream()
                                                       .filter(cdiObserves -> InheritanceUtil.isInheritor(cdiObserves.getType(),
                                                                                                          CdiClassesConstants.AFTER_BEAN_DISCOVERY.fqn(javaeeType)))
                                                       .collect(Collectors.toSet());
  }

  @Nullable
  public static String getQualifierBeanAnnotation(@NotNull Project project, @Nullable String beanQualifier) {
    // A null name passes through as null.
    if (beanQualifier == null) {
      return null;
    }

    // A name registered through CdiCustomizationManager replaces the qualifier's own name;
    // otherwise the name is returned unchanged, so "a.Q" without a mapping stays "a.Q".
    final String targetAnnotation = CdiCustomizationManager.getQualifierBeanAnnotation(project, beanQualifier);
    if (targetAnnotation != null) {
      return targetAnnotation;
    }

    return beanQualifier;
  }
}
