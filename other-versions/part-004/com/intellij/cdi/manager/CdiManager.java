/*
 * Finds the CDI beans within one module that can satisfy an injection point. Candidates are
 * managed bean classes (the requested class and its inheritors) and producer methods or fields
 * whose product type fits. Only candidates whose qualifiers match the requested ones are kept, and
 * each is wrapped in a descriptor from CdiDescriptorsFactory. resolveBeanByType is the entry
 * point: array types go straight to the producer search, and other types go through
 * resolveBeanByClass, which merges both kinds and applies the Typed filter. Qualifier matching in
 * hasAnnotated treats Default, Any and New as the default request and compares only binding
 * attribute values. The only state is the module and a static set of default qualifier names.
 */
package com.intellij.cdi.manager;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiManagedBeanValidationUtils;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.jam.model.util.JamCommonUtil;
import com.intellij.javaee.model.annotations.AnnotationGenericValue;
import com.intellij.javaee.model.annotations.AnnotationModelUtil;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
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
import com.intellij.util.Function;
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiManager {

  /**
   * Qualifier names that together mean the default request: when every requested qualifier is in
   * this set, or none is requested, hasAnnotated switches to hasImplicitDefaultAnnotation instead
   * of comparing annotations.
   */
  private final static Set<String> IGNORED_BINDING_ANNOTATIONS = new HashSet<String>();
  private final Module myModule;

  static {
    IGNORED_BINDING_ANNOTATIONS.add("javax.enterprise.inject.Default");
    IGNORED_BINDING_ANNOTATIONS.add("javax.enterprise.inject.Any");
    IGNORED_BINDING_ANNOTATIONS.add("javax.enterprise.inject.New");
  }


  public CdiManager(@NotNull final Module module) {
    myModule = module;
  }

  @NotNull
  public static CdiManager getService(@NotNull final Module module) {
    CdiManager service;
    // The service lookup is serialized on the module object, so concurrent callers for the same
    // module reach ModuleServiceManager one at a time.
    synchronized (module) {
      service = ModuleServiceManager.getService(module, CdiManager.class);
    }
    return service;
  }

  /**
   * Qualifiers are read from the injection member itself. Array types skip the class lookup, so
   * only producers can supply them and no Typed filtering applies. Other types are mapped to a
   * class with getOriginalPsiClass, and a type with no such class yields an empty set.
   */
  @NotNull
  public Set<CdiBeanDescriptor> resolveBeanByType(@NotNull final PsiModifierListOwner psiMember, @NotNull final Module module, PsiType type) {
    final PsiAnnotation[] bindingTypes = CdiCommonUtils.getQualifierAnnotations(psiMember);
    if (type instanceof PsiArrayType) {
      return resolveProducesBeans(type, CdiCommonUtils.getQualifierClasses(getModule()), bindingTypes);
    }
    final PsiClass originalPsiClass = CdiCommonUtils.getOriginalPsiClass(type, module);
    if (originalPsiClass != null) {
      final Set<CdiBeanDescriptor> descriptors = resolveBeanByClass(originalPsiClass, bindingTypes);
      if (AnnotationUtil.isAnnotated(psiMember, "javax.decorator.Delegate", true)) {
        // The false flag lets psiMember itself count when it is a class; the filter is skipped if
        // no enclosing class exists.
        final PsiClass containingClass = PsiTreeUtil.getParentOfType(psiMember, PsiClass.class, false);
        if (containingClass != null) {
          return filterDecoratorDescriptors(descriptors, containingClass);
        }
      }
      return descriptors;
    }
    return Collections.emptySet();
  }

  // Drops the descriptor of the decorator class itself, so a delegate does not resolve to its own decorator.
  private static Set<CdiBeanDescriptor> filterDecoratorDescriptors(@NotNull final Set<CdiBeanDescriptor> descriptors, @NotNull final PsiClass aClass) {
    Set<CdiBeanDescriptor> nonDecorators = new HashSet<CdiBeanDescriptor>();
    for (CdiBeanDescriptor descriptor : descriptors) {
      Object identifyingElement = descriptor.getIdentifyingElement();
      if (aClass.equals(identifyingElement)) {
        continue;
      }
      nonDecorators.add(descriptor);
    }
    return nonDecorators;
  }


  /**
   * A null class gives an empty set. Class-based and producer-based candidates go into one
   * HashSet, so equal descriptors from both paths collapse before the Typed filter runs. The
   * producer search uses the class type built from psiClass, not the caller's original type.
   */
  @NotNull
  public Set<CdiBeanDescriptor> resolveBeanByClass(@Nullable final PsiClass psiClass,
                                                                                  PsiAnnotation... bindingAnnotations) {
    if (psiClass == null) {
      return Collections.<CdiBeanDescriptor>emptySet();
    }

    Set<CdiBeanDescriptor> descriptors = new HashSet<CdiBeanDescriptor>();
    Collection<PsiClass> allBindingTypesClasses = CdiCommonUtils.getQualifierClasses(getModule());
    descriptors.addAll(resolvePsiClassBeans(psiClass, allBindingTypesClasses, bindingAnnotations));
    descriptors.addAll(resolveProducesBeans(JavaPsiFacade.getElementFactory(getModule().getProject()).createType(psiClass),
                                            allBindingTypesClasses,
                                            bindingAnnotations));

    return filterTypedCandidates(psiClass, descriptors);
  }

  // Keeps beans without @Typed, and @Typed beans only if one of their listed types fits the requested class.
  private static Set<CdiBeanDescriptor> filterTypedCandidates(@NotNull final PsiClass psiClass,
                                                              @NotNull final Set<CdiBeanDescriptor> descriptors) {
    // Every class inherits from Object, so the filter is skipped here; as a result, even a bean
    // whose Typed list is empty is kept for an Object request.
    if ("java.lang.Object".equals(psiClass.getQualifiedName())) {
      return descriptors;
    }
    Set<CdiBeanDescriptor> filtered = new HashSet<CdiBeanDescriptor>();
    for (CdiBeanDescriptor descriptor : descriptors) {
      Object element = descriptor.getIdentifyingElement();
      // The cast relies on every descriptor's identifying element being a PsiModifierListOwner;
      // any other kind would throw ClassCastException.
      PsiAnnotation annotation = AnnotationUtil.findAnnotation((PsiModifierListOwner)element, "javax.enterprise.inject.Typed");
      if (annotation != null) {
        List<AnnotationGenericValue<PsiClass>> values = AnnotationModelUtil.getPsiClassArrayValue(annotation, "value");
        for (AnnotationGenericValue<PsiClass> genericValue : values) {
          PsiClass typedClass = genericValue.getValue();
          // Example: a bean with Typed({ArrayList.class}) is kept for a List request because
          // ArrayList inherits List, but dropped for a Deque request.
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


  /**
   * Scans every member annotated with Produces in the module, its dependencies and libraries. A
   * member is kept if its product type is assignable to psiType and its qualifiers match. If the
   * Produces class cannot be found in that scope, the result is empty. The processor always
   * returns true, so the search never stops early.
   */
  private Set<CdiBeanDescriptor> resolveProducesBeans(@NotNull final PsiType psiType,
                                                      final Collection<PsiClass> allBindingTypesClasses,
                                                      final PsiAnnotation[] bindingAnnotations) {
    final Set<PsiMember> candidates = new HashSet<PsiMember>();

    Processor<PsiMember> processor = new Processor<PsiMember>() {

      public boolean process(PsiMember candidate) {
        PsiType productType = getProductType(candidate);
        if (productType != null && isAssignable(productType, psiType)) {
          if (hasAnnotated(candidate, bindingAnnotations)) {
            candidates.add(candidate);
          }
        }
        return true;
      }
    };

    PsiClass producesAnnoClass = JavaPsiFacade.getInstance(getModule().getProject()).findClass("javax.enterprise.inject.Produces", GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(getModule()));
    if (producesAnnoClass != null) {
      Query<PsiMember> query = AnnotatedMembersSearch.search(producesAnnoClass, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(getModule()));
      query.forEach(processor);
    }
    // mapNotNull skips members the factory declines, such as a Produces annotation on something
    // that is neither a method nor a field.
    return new HashSet<CdiBeanDescriptor>(ContainerUtil.mapNotNull(candidates, new Function<PsiMember, CdiBeanDescriptor>() {
      @Override
      public CdiBeanDescriptor fun(PsiMember member) {
        return CdiDescriptorsFactory.createProducerCdiBeanDescriptor(member);
      }
    }));
  }

  /**
   * Array product types are tested directly against the requested type. Other product types are
   * reduced to their class with getOriginalPsiClass, and the test uses the class type built from
   * that class rather than the declared product type. A product type with no resolvable class
   * never matches.
   */
  private boolean isAssignable(PsiType productType, PsiType psiType) {
    if (productType instanceof PsiArrayType) {
      return psiType.isAssignableFrom(productType);
    }
    PsiClass originalProductClass = CdiCommonUtils.getOriginalPsiClass(productType, getModule());
    if (originalProductClass != null) {
      PsiClassType originalProductType = JavaPsiFacade.getElementFactory(getModule().getProject()).createType(originalProductClass);
      return psiType.isAssignableFrom(originalProductType);
    }
    return false;
  }

  @Nullable
  private static PsiType getProductType(@Nullable PsiMember candidate) {
    if (candidate instanceof PsiField) {
      return ((PsiField)candidate).getType();
    } else
    if (candidate instanceof PsiMethod) {
      return ((PsiMethod) candidate).getReturnType();
    }
    return null;
  }


  /**
   * Object has its own path. A request for InjectionPoint with no qualifiers returns a descriptor
   * of the InjectionPoint type itself, without any search. Otherwise the class and each inheritor
   * in scope are kept when they are concrete, not non-static inner classes, and pass the qualifier
   * check.
   */
  private Set<? extends CdiBeanDescriptor> resolvePsiClassBeans(@NotNull final PsiClass psiClass,
                                                            final Collection<PsiClass> allBindingTypesClasses,
                                                            final PsiAnnotation[] bindingAnnotations) {

    if ("java.lang.Object".equals(psiClass.getQualifiedName())) {
      return resolveJavaLangObjectBeans(psiClass, allBindingTypesClasses, bindingAnnotations);
    }

    if ("javax.enterprise.inject.spi.InjectionPoint".equals(psiClass.getQualifiedName()) && bindingAnnotations.length == 0) {
      return Collections.singleton(CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass));
    }

    final Set<PsiClass> candidates = new HashSet<PsiClass>();
    Processor<PsiClass> processor = new Processor<PsiClass>() {
      public boolean process(PsiClass candidate) {
        if (isAppropriateCandidate(candidate)) {
          if (hasAnnotated(candidate, bindingAnnotations)) {
            candidates.add(candidate);
          }
        }
        return true;
      }
    };
    // The class itself is fed to the processor by hand because ClassInheritorsSearch yields only
    // inheritors, not the base class.
    processor.process(psiClass);

    Query<PsiClass> classQuery = ClassInheritorsSearch.search(psiClass, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(getModule()), true);
    classQuery.forEach(processor);

    // With no requested qualifiers, a concrete requested class is added even if hasAnnotated
    // rejected it for carrying a qualifier other than Default, Any, New or Named. Inheritors get
    // no such exception.
    if (bindingAnnotations.length == 0 && isAppropriateCandidate(psiClass)) {
      candidates.add(psiClass);
    }

    return new HashSet<CdiBeanDescriptor>(ContainerUtil.mapNotNull(candidates, new Function<PsiClass, CdiBeanDescriptor>() {
      @Override
      public CdiBeanDescriptor fun(PsiClass psiClass) {
        return CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass);
      }
    }));
  }

  /**
   * With no qualifiers, an Object request resolves to a single descriptor for Object itself rather
   * than listing every class. With qualifiers, only classes that carry the first requested
   * qualifier whose class resolves are searched. The full qualifier check is then applied to each
   * of them. If no qualifier class resolves, the result is empty.
   */
  private Set<? extends CdiBeanDescriptor> resolveJavaLangObjectBeans(@NotNull final PsiClass psiClass,
                                                                      final Collection<PsiClass> allBindingTypesClasses,
                                                                      final PsiAnnotation[] bindingAnnotations) {
    if (bindingAnnotations.length == 0) {
      return Collections.singleton(CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass));
    }

    final Set<PsiClass> candidates = new HashSet<PsiClass>();

    Processor<PsiClass> processor = new Processor<PsiClass>() {

      public boolean process(PsiClass candidate) {
        if (isAppropriateCandidate(candidate) && InheritanceUtil.isInheritorOrSelf(candidate, psiClass, true)) {
          if (hasAnnotated(candidate, bindingAnnotations)) {
            candidates.add(candidate);
          }
        }
        return true;
      }
    };

    PsiClass annotationClass = getAnnotationClass(bindingAnnotations);
    if (annotationClass != null) {
      Query<PsiClass> query = AnnotatedElementsSearch.searchPsiClasses(annotationClass, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(getModule()));
      query.forEach(processor);
    }
    return new HashSet<CdiBeanDescriptor>(ContainerUtil.mapNotNull(candidates, new Function<PsiClass, CdiBeanDescriptor>() {
      @Override
      public CdiBeanDescriptor fun(PsiClass psiClass) {
        return CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass);
      }
    }));
  }


  @Nullable
  private PsiClass getAnnotationClass(PsiAnnotation[] bindingAnnotations) {
    for (PsiAnnotation bindingAnnotation : bindingAnnotations) {
      String qualifiedName = bindingAnnotation.getQualifiedName();
      PsiClass aClass = JavaPsiFacade.getInstance(getModule().getProject()).findClass(qualifiedName, GlobalSearchScope.allScope(getModule().getProject()));
      if (aClass != null) {
        return aClass;
      }
    }
    return null;
  }


  private static boolean isAppropriateCandidate(PsiClass candidate) {
    return CdiManagedBeanValidationUtils.isConcreteClass(candidate) && !CdiManagedBeanValidationUtils.isNonStaticInner(candidate);
  }


  public static boolean hasAnnotated(@Nullable PsiModifierListOwner candidate, PsiAnnotation[] bindingAnnotations) {
    if (candidate == null) {
      return false;
    }
    if (isDefaultAnnotations(bindingAnnotations)) {
      return hasImplicitDefaultAnnotation(candidate);
    }
    for (PsiAnnotation bindingAnnotation : bindingAnnotations) {
      String qualifiedName = bindingAnnotation.getQualifiedName();
      if (qualifiedName == null) {
        // A requested qualifier whose name cannot be resolved makes the whole match fail, even if
        // other qualifiers would match.
        return false;
      }
      if (qualifiedName.equals("javax.enterprise.inject.Any")) {
        continue;
      }
      PsiAnnotation candidateAnnotation = AnnotationUtil.findAnnotation(candidate, qualifiedName);
      if (candidateAnnotation == null) {
        return false;
      }
      for (Pair<String, PsiAnnotationMemberValue> pair : getNonBindingAttributes(bindingAnnotation)) {
        if (!hasAttributeValue(candidateAnnotation, pair.getFirst(), pair.getSecond())) {
          return false;
        }
      }
    }
    return true;
  }

  /**
   * An empty array also returns true, so an injection point with no qualifiers is treated like one
   * marked Default.
   */
  private static boolean isDefaultAnnotations(PsiAnnotation[] bindingAnnotations) {
    for (PsiAnnotation bindingAnnotation : bindingAnnotations) {
      if (!IGNORED_BINDING_ANNOTATIONS.contains(bindingAnnotation.getQualifiedName())) {
        return false;
      }
    }
    return true;
  }

  // Collects the attributes of the annotation that are not marked as non-binding, with their values.
  @NotNull
  private static Set<Pair<String, PsiAnnotationMemberValue>> getNonBindingAttributes(PsiAnnotation annotation) {
    Set<Pair<String, PsiAnnotationMemberValue>> pairs = new HashSet<Pair<String, PsiAnnotationMemberValue>>();

    PsiJavaCodeReferenceElement referenceElement = annotation.getNameReferenceElement();
    if (referenceElement != null) {
      PsiElement resolved = referenceElement.resolve();
      if (resolved != null) {
        // An annotation's name reference resolves to its annotation class. If it does not resolve,
        // no pairs are returned, and hasAnnotated then accepts any attribute values for that
        // qualifier.
        PsiMethod[] methods = ((PsiClass) resolved).getMethods();
        for (PsiMethod psiMethod : methods) {
          if (PsiUtil.isAnnotationMethod(psiMethod)) {
            // Both the NonBinding and Nonbinding spellings, in their two packages, are honored.
            // The false flag means only annotations placed directly on the attribute method count.
            if (!AnnotationUtil.isAnnotated(psiMethod, "javax.enterprise.inject.NonBinding", false) && !AnnotationUtil.isAnnotated(psiMethod, "javax.enterprise.util.Nonbinding", false)) {
              String attributeName = psiMethod.getName();
              // findAttributeValue falls back to the declared default, so an attribute the
              // requester omitted is compared using its default value.
              pairs.add(Pair.create(attributeName, annotation.findAttributeValue(attributeName)));
            }
          }
        }
      }
    }

    return pairs;
  }


  /**
   * Reference values, such as enum constants, are compared by the element they resolve to. A
   * reference compared with a non-reference never matches. Other values are turned into constant
   * objects with JamCommonUtil and compared with equals, and a null on either side never matches.
   * Example: Level.HIGH against Level.HIGH resolves to the same enum field and matches, while "a"
   * against "b" gives unequal strings.
   */
  private static boolean hasAttributeValue(@NotNull PsiAnnotation candidateAnnotation, @Nullable String name, @Nullable PsiAnnotationMemberValue value) {
    PsiAnnotationMemberValue candidateValue = candidateAnnotation.findAttributeValue(name);
    if (value instanceof PsiReference) {
      if (candidateValue instanceof PsiReference) {
        PsiElement element1 = ((PsiReference) value).resolve();
        PsiElement element2 = ((PsiReference) candidateValue).resolve();
        return element1 != null && element2 != null && element1.equals(element2);
      }
      return false;
    }
    Object attrValue = JamCommonUtil.getObjectValue(value, Object.class);
    Object candidateAttrValue = JamCommonUtil.getObjectValue(candidateValue, Object.class);
    return attrValue != null && candidateAttrValue != null && attrValue.equals(candidateAttrValue);
  }

  private static boolean hasImplicitDefaultAnnotation(PsiModifierListOwner candidate) {

    PsiAnnotation[] qualifierAnnotations = CdiCommonUtils.getQualifierAnnotations(candidate);
    for (PsiAnnotation bindingAnnotation : qualifierAnnotations) {
      String qualifiedName = bindingAnnotation.getQualifiedName();
      if (!IGNORED_BINDING_ANNOTATIONS.contains(qualifiedName)
          && !"javax.inject.Named".equals(qualifiedName)) {
        return false;
      }
    }
    return true;
  }

  @Nullable
  public Set<CdiBeanDescriptor> resolveBeanByName(String beanName) {
    return null;
  }


  public Module getModule() {
    return myModule;
  }
}
