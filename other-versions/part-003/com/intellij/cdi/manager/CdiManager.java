/*
 * Finds the CDI beans that can satisfy an injection point, given a type and the qualifier
 * annotations on the injecting element. resolveBeanByType sends array types straight to the
 * producer lookup. Any other type is mapped to a class and handed to resolveBeanByClass, which
 * merges beans from the class hierarchy (swapped for their specializing bean where a ClassMapping
 * names them), producer fields and methods, and extension beans, then drops candidates whose
 * @Typed list rules the class out. Qualifier matching is done by hasAnnotated. The class keeps no
 * state beyond two immutable constant collections.
 */
package com.intellij.cdi.manager;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.CdiExtensionBeanDescriptor;
import com.intellij.cdi.beans.ManagedBeanDescriptor;
import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.constants.CdiClassesConstants;
import com.intellij.cdi.jam.CdiJamModel;
import com.intellij.cdi.jam.specialization.CdiSpecializes;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiManagedBeanValidationUtils;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.jam.model.util.JamCommonUtil;
import com.intellij.javaee.model.annotations.AnnotationGenericValue;
import com.intellij.javaee.model.annotations.AnnotationModelUtil;
import com.intellij.javaee.model.common.persistence.JavaeePersistenceConstants;
import com.intellij.javaee.utils.JavaeeClass;
import com.intellij.javaee.web.WebCommonClassNames;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiAnnotationMemberValue;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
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
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtil;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CdiManager {

  /**
   * Classes treated as built-in beans; each entry's name is resolved per module with fqn(module),
   * and when one is requested with no qualifiers resolvePsiClassBeans returns a descriptor for the
   * class itself without searching inheritors.
   */
  public static final List<JavaeeClass> BUILD_IN_CLASSES = List.of(
    CdiClassesConstants.BEAN_MANAGER,
    CdiClassesConstants.REQUEST_CONTEXT_CONTROLLER,
    CdiClassesConstants.INTERCEPTION_FACTORY,
    WebCommonClassNames.HTTP_SERVLET_REQUEST,
    WebCommonClassNames.HTTP_SESSION,
    CdiClassesConstants.JMS_CONTEXT,
    CdiClassesConstants.JOB_CONTEXT,
    CdiClassesConstants.STEP_CONTEXT,
    CdiClassesConstants.SECURITY_PRINCIPAL,
    WebCommonClassNames.SERVLET_CONTEXT,
    CdiClassesConstants.USER_TRANSACTION,
    CdiClassesConstants.VALIDATION_FACTORY,
    CdiClassesConstants.VALIDATOR,
    CdiClassesConstants.FLOW_BUILDER,
    JavaeePersistenceConstants.PERSISTENCE_CONTEXT_CLASS,
    CdiClassesConstants.FACES_CONTEXT_CLASS);

  /**
   * Qualifier names, in both namespaces, that place no restriction; a binding list made only of
   * these, or an empty one, is read as asking for the default qualifier.
   */
  private static final Set<String> IGNORED_BINDING_ANNOTATIONS = Set.of(CdiAnnoConstants.DEFAULT_ANNOTATION.jakarta(),
                                                                        CdiAnnoConstants.DEFAULT_ANNOTATION.javax(),
                                                                        CdiAnnoConstants.ANY_ANNOTATION.jakarta(),
                                                                        CdiAnnoConstants.ANY_ANNOTATION.javax(),
                                                                        CdiAnnoConstants.NEW_ANNOTATION.jakarta(),
                                                                        CdiAnnoConstants.NEW_ANNOTATION.javax());

  /**
   * Return beans, that match the type.
   * Applies to all beans having specified type, if it is not array type.
   * Otherwise -> producer beans having specified array type are applicable for CDI injection.
   */
  @NotNull
  public static Set<CdiBeanDescriptor<?>> resolveBeanByType(@NotNull PsiModifierListOwner psiMember,
                                                            @NotNull Module module,
                                                            PsiType type) {
    // Qualifiers come from the injecting element itself, so the same type can resolve to different
    // beans at two injection points.
    PsiAnnotation[] bindingTypes = CdiCommonUtils.getQualifierAnnotations(psiMember);
    // Array types are served only by producers; no managed bean class is looked up for them.
    if (type instanceof PsiArrayType) {
      return resolveProducesBeans(module, type, bindingTypes);
    }

    // When no class can be derived from the type, the method falls through to an empty set.
    final PsiClass originalPsiClass = CdiCommonUtils.getOriginalPsiClass(type, module);

    if (originalPsiClass != null) {
      Set<CdiBeanDescriptor<?>> resolvedBeans = resolveBeanByClass(module, originalPsiClass, bindingTypes);
      // A @Delegate point (checked through the hierarchy) sits inside a decorator whose own class
      // can match the injected type, so that class is removed to keep the decorator from resolving
      // to itself.
      if (CdiAnnoConstants.DELEGATE_ANNOTATION.isAnnotated(psiMember, AnnotationUtil.CHECK_HIERARCHY)) {
        // Remove the decorator itself from list of resolved beans, if @Delegate annotation is applied
        PsiClass containingClass = PsiTreeUtil.getParentOfType(psiMember, PsiClass.class, false);
        if (containingClass != null) {
          return filterDecoratorDescriptors(resolvedBeans, containingClass);
        }
      }
      return resolvedBeans;
    }

    return Collections.emptySet();
  }

  /**
   * Builds a new set and leaves the input untouched; for example beans {D, A} with aClass D give
   * {A}.
   */
  private static Set<CdiBeanDescriptor<?>> filterDecoratorDescriptors(@NotNull Set<CdiBeanDescriptor<?>> resolvedBeans,
                                                                      @NotNull PsiClass aClass) {
    Set<CdiBeanDescriptor<?>> nonDecorators = new HashSet<>();
    for (CdiBeanDescriptor<?> descriptor : resolvedBeans) {
      if (!aClass.equals(descriptor.getIdentifyingElement())) {
        nonDecorators.add(descriptor);
      }
    }
    return nonDecorators;
  }

  /**
   * Return beans, that match the class and the binding annotations.
   */
  @NotNull
  public static Set<CdiBeanDescriptor<?>> resolveBeanByClass(@NotNull final Module module,
                                                             @Nullable PsiClass psiClass,
                                                             final PsiAnnotation... bindings) {
    // A null class yields an empty set rather than an error.
    if (psiClass == null) {
      return Collections.emptySet();
    }
    Set<CdiBeanDescriptor<?>> descriptors = new HashSet<>();

    Set<? extends CdiBeanDescriptor<?>> cdiBeanDescriptors = resolvePsiClassBeans(module, psiClass, bindings);
    for (CdiBeanDescriptor<?> beanDescriptor : cdiBeanDescriptors) {
      // Each class bean is replaced by the bean that specializes it, so a specialized class never
      // appears beside its specializer.
      CdiBeanDescriptor<?> specializes = getSpecializes(module, beanDescriptor);
      descriptors.add(specializes == null ? beanDescriptor : specializes);
    }
    // Producers are matched against a type created from psiClass, not against the type at the
    // injection point.
    final PsiClassType resolveType = JavaPsiFacade.getElementFactory(module.getProject()).createType(psiClass);
    descriptors.addAll(resolveProducesBeans(module, resolveType, bindings));
    descriptors.addAll(resolveExtensionBeanDescriptors(psiClass));

    // Typed filtering runs after all three sources are merged, so producer and extension beans are
    // filtered too.
    return filterTypedCandidates(psiClass, descriptors);
  }

  @NotNull
  private static Set<CdiExtensionBeanDescriptor> resolveExtensionBeanDescriptors(@NotNull PsiClass psiClass) {
    // An extension bean matches when any one of its supported types is assignable to the class
    // type; the extension descriptors are collected for the whole project, with no module scope.
    PsiClassType psiClassType = JavaPsiFacade.getInstance(psiClass.getProject()).getElementFactory().createType(psiClass);
    return CdiCommonUtils.collectExtensionBeanDescriptors(psiClass.getProject()).stream().filter(descriptor -> {
      for (PsiType psiType : descriptor.getSupportedTypes()) {
        if (psiClassType.isAssignableFrom(psiType)) {
          return true;
        }
      }
      return false;
    }).collect(Collectors.toSet());
  }

  @Nullable
  private static CdiBeanDescriptor<?> getSpecializes(@NotNull Module module, @NotNull CdiBeanDescriptor<?> candidate) {
    // Only managed beans are checked for specialization; every other descriptor gets null and is
    // kept as it is.
    if (candidate instanceof ManagedBeanDescriptor) {
      PsiClass candidateClass = ((ManagedBeanDescriptor)candidate).getIdentifyingElement();
      // Scans every specialization in the module model; the first ClassMapping whose specialized
      // member equals the candidate wins, and the descriptor is built from that mapping's element.
      for (CdiSpecializes<?> specializes : CdiJamModel.getModel(module).getSpecializeses()) {
        if (specializes instanceof CdiSpecializes.ClassMapping) {
          PsiClass specializedClass = ((CdiSpecializes.ClassMapping)specializes).getSpecializedMember();
          if (candidateClass.equals(specializedClass)) {
            return CdiDescriptorsFactory.createCdiBeanDescriptor(((CdiSpecializes.ClassMapping)specializes).getPsiElement());
          }
        }
      }
    }

    return null;
  }

  private static Set<CdiBeanDescriptor<?>> filterTypedCandidates(@NotNull final PsiClass psiClass,
                                                                 @NotNull final Set<CdiBeanDescriptor<?>> descriptors) {
    // Every bean is assignable to Object, so no @Typed list is checked and the input set is
    // returned as is.
    if ("java.lang.Object".equals(psiClass.getQualifiedName())) return descriptors;

    final Set<CdiBeanDescriptor<?>> filtered = new HashSet<>();
    for (CdiBeanDescriptor<?> descriptor : descriptors) {
      // fqnFromAnnotated(psiClass) picks the @Typed name from the same namespace as the requested
      // class.
      PsiAnnotation annotation = getAnnotation(descriptor, CdiAnnoConstants.TYPED_ANNOTATION.fqnFromAnnotated(psiClass));
      if (annotation != null) {
        List<AnnotationGenericValue<PsiClass>> values = AnnotationModelUtil.getPsiClassArrayValue(annotation, "value");
        // An empty @Typed() list drops the bean, since the requested class is not Object at this
        // point.
        if (values.isEmpty()) continue;

        for (AnnotationGenericValue<PsiClass> genericValue : values) {
          PsiClass typedClass = genericValue.getValue();
          // A bean is kept if a listed type is the requested class or inherits from it. Requesting
          // Service with @Typed(ServiceImpl.class), where ServiceImpl extends Service, keeps the
          // bean; an unrelated listed class drops it.
          if (typedClass != null && InheritanceUtil.isInheritorOrSelf(typedClass, psiClass, true)) {
            filtered.add(descriptor);
            break;
          }
        }
      }
      else {
        filtered.add(descriptor);
      }
    }
    return filtered;
  }

  @Nullable
  private static PsiAnnotation getAnnotation(@NotNull CdiBeanDescriptor<?> descriptor, final String anno) {
    PsiElement identifyingElement = descriptor.getIdentifyingElement();
    // Identifying elements that are not members are treated as lacking the annotation, so they
    // pass typed filtering.
    return identifyingElement instanceof PsiMember ? AnnotationUtil.findAnnotation((PsiModifierListOwner)identifyingElement, anno) : null;
  }

  /**
   * Return producer beans with specified product type
   * and bindings
   */
  private static Set<CdiBeanDescriptor<?>> resolveProducesBeans(@NotNull final Module module,
                                                                @NotNull final PsiType psiType,
                                                                final PsiAnnotation[] bindings) {
    // The @Produces name is resolved per module; if that class is not visible in the module with
    // its dependencies and libraries, there are no producer beans.
    final PsiClass producesAnnoClass = JavaPsiFacade.getInstance(module.getProject())
      .findClass(CdiAnnoConstants.PRODUCES_ANNOTATION.fqn(module), GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));
    if (producesAnnoClass == null) return Collections.emptySet();

    final Query<PsiMember> query = AnnotatedMembersSearch.search(producesAnnoClass, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));
    final Set<PsiMember> candidates = new HashSet<>();
    // Visits every annotated field or method in scope; the processor returns true so the search
    // always runs to the end.
    query.forEach(candidate -> {
      PsiType productType = getProductType(candidate);
      if (productType != null &&
          isAssignable(module, productType, psiType) &&
          hasAnnotated(candidate, bindings)) {
        candidates.add(candidate);
      }
      return true;
    });
    // map2SetNotNull drops members for which the factory returns null.
    return ContainerUtil.map2SetNotNull(candidates, CdiDescriptorsFactory::createProducerCdiBeanDescriptor);
  }

  private static boolean isAssignable(@NotNull Module module, PsiType productType, PsiType psiType) {
    // Array products are compared directly, so a String[] producer matches a String[] request.
    // Non-array products are first reduced to their class.
    if (productType instanceof PsiArrayType) {
      return psiType.isAssignableFrom(productType);
    }
    PsiClass originalProductClass = CdiCommonUtils.getOriginalPsiClass(productType, module);
    if (originalProductClass != null) {
      // Assignability is tested against a type created from the product's class rather than
      // against productType itself.
      PsiClassType originalProductType = JavaPsiFacade.getElementFactory(module.getProject()).createType(originalProductClass);
      return psiType.isAssignableFrom(originalProductType);
    }
    return false;
  }

  @Nullable
  private static PsiType getProductType(@Nullable PsiMember candidate) {
    // A field supplies its declared type and a method its return type; any other member, or null,
    // yields null, which makes resolveProducesBeans skip it.
    if (candidate instanceof PsiField) {
      return ((PsiField)candidate).getType();
    }
    if (candidate instanceof PsiMethod) {
      return ((PsiMethod)candidate).getReturnType();
    }
    return null;
  }

  /**
   * Return beans from the whole hierarchy of the specified class
   * and having specified binding annotations
   */
  private static Set<? extends CdiBeanDescriptor<?>> resolvePsiClassBeans(@NotNull final Module module,
                                                                          @NotNull final PsiClass psiClass,
                                                                          final PsiAnnotation[] bindings) {
    final String qualifiedName = psiClass.getQualifiedName();
    // Object injection takes a separate path, because every class is a subclass of Object.
    if ("java.lang.Object".equals(qualifiedName)) {
      return resolveJavaLangObjectBeans(module, psiClass, bindings);
    }

    // && binds tighter than ||, so InjectionPoint is returned as a built-in bean even when
    // qualifiers are present, while the listed built-ins require an empty binding list; for
    // example @Named InjectionPoint still yields one descriptor. The name set is rebuilt on each
    // call.
    if (bindings.length == 0 && BUILD_IN_CLASSES.stream().map(aClass -> aClass.fqn(module)).collect(Collectors.toSet()).contains(qualifiedName) ||
        CdiClassesConstants.INJECTION_POINT_CLASS.fqn(module).equals(qualifiedName)) {
      return Collections.singleton(CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass));
    }

    final Set<PsiClass> candidates = new HashSet<>();
    // Accepts a class only if it can be a bean and carries the bindings; it always returns true so
    // the search is never cut short.
    final Processor<PsiClass> processor = candidate -> {
      if (isAppropriateCandidate(candidate) && hasAnnotated(candidate, bindings)) {
        candidates.add(candidate);
      }

      return true;
    };

    // The requested class is tested first because the inheritor search, run deep here, yields only
    // subclasses.
    processor.process(psiClass);
    Query<PsiClass> classQuery =
      ClassInheritorsSearch.search(psiClass, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module), true);
    classQuery.forEach(processor);

    // With no bindings the class is added even if the processor rejected it, so it is kept even
    // when its own qualifiers fail hasImplicitDefaultAnnotation.
    if (bindings.length == 0 && isAppropriateCandidate(psiClass)) {
      candidates.add(psiClass);
    }

    return ContainerUtil.map2SetNotNull(candidates, CdiDescriptorsFactory::createCdiBeanDescriptor);
  }

  private static Set<? extends CdiBeanDescriptor<?>> resolveJavaLangObjectBeans(@NotNull final Module module,
                                                                                @NotNull final PsiClass psiClass,
                                                                                final PsiAnnotation[] bindings) {
    // Unqualified Object injection yields a single descriptor for Object itself rather than every
    // bean.
    if (bindings.length == 0) return Collections.singleton(CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass));

    final Set<PsiClass> candidates = new HashSet<>();
    Processor<PsiClass> processor = candidate -> {
      if (isAppropriateCandidate(candidate) &&
          InheritanceUtil.isInheritorOrSelf(candidate, psiClass, true) &&
          hasAnnotated(candidate, bindings)) {
        candidates.add(candidate);
      }

      return true;
    };

    // Only the first binding that resolves to a class drives the search, while the processor still
    // checks all bindings on each hit; if no binding resolves, the result is empty.
    PsiClass annotationClass = getAnnotationClass(bindings);
    if (annotationClass != null) {
      Query<PsiClass> query = AnnotatedElementsSearch.searchPsiClasses(annotationClass, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));
      query.forEach(processor);
    }

    return ContainerUtil.map2SetNotNull(candidates, CdiDescriptorsFactory::createCdiBeanDescriptor);

  }

  @Nullable
  private static PsiClass getAnnotationClass(PsiAnnotation[] bindings) {
    for (PsiAnnotation binding : bindings) {
      String qualifiedName = binding.getQualifiedName();
      if (qualifiedName != null) {
        // Looks the annotation up in the project's whole scope, not in the module scope.
        PsiClass aClass = JavaPsiFacade.getInstance(binding.getProject()).findClass(qualifiedName, GlobalSearchScope.allScope(binding.getProject()));
        if (aClass != null) return aClass;
      }
    }
    return null;
  }

  private static boolean isAppropriateCandidate(final PsiClass candidate) {
    // A candidate must be concrete or annotated as a custom bean, must have a suitable
    // constructor, and must not be a non-static inner class.
    return (CdiManagedBeanValidationUtils.isConcreteClass(candidate) || CdiManagedBeanValidationUtils.isAnnotatedAsCustomBean(candidate)) &&
           CdiManagedBeanValidationUtils.hasAppropriateConstructor(candidate) &&
           !CdiManagedBeanValidationUtils.isNonStaticInner(candidate);
  }

  /**
   * Return true in the case, if CDI bean candidate has bindings, specified in arguments.
   */
  public static boolean hasAnnotated(@Nullable final PsiModifierListOwner candidate, final PsiAnnotation[] bindings) {
    // A null candidate never matches.
    if (candidate == null) return false;

    // An empty array also counts as default, because the loop in isDefaultAnnotations then runs
    // zero times; so {} and {@Any} both require only default-like qualifiers on the candidate.
    if (isDefaultAnnotations(bindings)) return hasImplicitDefaultAnnotation(candidate);

    for (PsiAnnotation bindingAnnotation : bindings) {

      // The binding's name is mapped through getQualifierBeanAnnotation; if it cannot be mapped,
      // the candidate does not match.
      String qualifiedName = CdiCommonUtils.getQualifierBeanAnnotation(bindingAnnotation.getProject(),
                                                                       bindingAnnotation.getQualifiedName());
      if (qualifiedName == null) return false;

      // @Any in a mixed list places no requirement of its own, but the other bindings must still
      // match.
      if (CdiAnnoConstants.ANY_ANNOTATION.isFqn(qualifiedName)) {
        continue;
      }

      PsiAnnotation candidateAnnotation = AnnotationUtil.findAnnotation(candidate, qualifiedName);
      if (candidateAnnotation == null) {
        return false;
      }
      else {
        // Every binding attribute must hold an equal value on the candidate's annotation;
        // findAttributeValue falls back to the declared default when an attribute is not set.
        for (Pair<String, PsiAnnotationMemberValue> pair : getNonBindingAttributes(bindingAnnotation)) {
          if (!hasAttributeValue(candidateAnnotation, pair.getFirst(), pair.getSecond())) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Returns true for an empty array, and false as soon as one binding is outside the ignored set.
   */
  private static boolean isDefaultAnnotations(PsiAnnotation[] bindings) {
    for (PsiAnnotation binding : bindings) {
      if (!IGNORED_BINDING_ANNOTATIONS.contains(binding.getQualifiedName())) {
        return false;
      }
    }
    return true;
  }

  @NotNull
  private static Set<Pair<String, PsiAnnotationMemberValue>> getNonBindingAttributes(PsiAnnotation annotation) {
    final Set<Pair<String, PsiAnnotationMemberValue>> pairs = new HashSet<>();
    final PsiJavaCodeReferenceElement referenceElement = annotation.getNameReferenceElement();
    if (referenceElement != null) {
      PsiElement resolved = referenceElement.resolve();
      if (resolved != null) {
        for (PsiMethod psiMethod : ((PsiClass)resolved).getMethods()) {
          if (PsiUtil.isAnnotationMethod(psiMethod) &&
              !CdiAnnoConstants.NON_BINDING_ANNOTATION.isAnnotated(psiMethod, 0) &&
              !CdiAnnoConstants.NONBINDING_ANNOTATION.isAnnotated(psiMethod, 0)) {
            String attributeName = psiMethod.getName();
            pairs.add(Pair.create(attributeName, annotation.findAttributeValue(attributeName)));
          }
        }
      }
    }
    return pairs;
  }


  private static boolean hasAttributeValue(@NotNull final PsiAnnotation candidateAnnotation, @Nullable String name, @Nullable PsiAnnotationMemberValue value) {
    final PsiAnnotationMemberValue candidateValue = candidateAnnotation.findAttributeValue(name);
    // References, such as enum constants, match only when both sides resolve to the same element;
    // a reference compared with a non-reference never matches.
    if (value instanceof PsiReference) {
      if (candidateValue instanceof PsiReference) {
        PsiElement element1 = ((PsiReference)value).resolve();
        PsiElement element2 = ((PsiReference)candidateValue).resolve();
        return element1 != null && element2 != null && element1.equals(element2);
      }
      return false;
    }
    else {
      // Other values are compared as computed objects, and a side that cannot be computed means a
      // mismatch; for example 2 against 2 matches, while "a" against "b" does not.
      final Object attrValue = JamCommonUtil.getObjectValue(value, Object.class);
      final Object candidateAttrValue = JamCommonUtil.getObjectValue(candidateValue, Object.class);
      return attrValue != null &&  candidateAttrValue != null && attrValue.equals(candidateAttrValue);
    }
  }

  private static boolean hasImplicitDefaultAnnotation(PsiModifierListOwner candidate) {
    PsiAnnotation[] qualifierAnnotations = CdiCommonUtils.getQualifierAnnotations(candidate);
    for (PsiAnnotation binding : qualifierAnnotations) {
      String qualifiedName = binding.getQualifiedName();
      if (!IGNORED_BINDING_ANNOTATIONS.contains(qualifiedName) &&
          !CdiAnnoConstants.NAMED_ANNOTATION.fqn(candidate).equals(qualifiedName)) {
        return false;
      }
    }
    return true;
  }
}
