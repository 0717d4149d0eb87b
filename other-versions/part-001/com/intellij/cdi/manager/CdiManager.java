/*
 * Works out which CDI beans in a module can satisfy an injection point, from its Java type and its
 * qualifier annotations. A request by type goes to producer-member lookup for array types;
 * otherwise it goes through class resolution. Class resolution gathers managed bean classes (the
 * class and its inheritors, each replaced by its specializing bean if one exists), producer fields
 * and methods, and extension beans, then applies the @Typed filter to all of them. Qualifier
 * matching runs through hasAnnotated, which compares the binding attributes of each requested
 * qualifier. The only instance state is the module, whose scope bounds every search.
 */
package com.intellij.cdi.manager;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.CdiExtensionBeanDescriptor;
import com.intellij.cdi.beans.ManagedBeanDescriptor;
import com.intellij.cdi.jam.CdiJamModel;
import com.intellij.cdi.jam.specialization.CdiSpecializes;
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
import com.intellij.util.Processor;
import com.intellij.util.Query;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiManager {
  /**
   * Class names that resolvePsiClassBeans answers with a single descriptor for the requested class
   * itself, without an inheritor search, but only when no qualifiers are requested.
   */
  public static final List<String> BUILD_IN_CLASSES = Arrays.asList("javax.enterprise.inject.spi.BeanManager",
          "javax.enterprise.context.control.RequestContextController", "javax.enterprise.inject.spi.InterceptionFactory",
          "javax.servlet.http.HttpServletRequest", "javax.servlet.http.HttpSession", "javax.jms.JMSContext",
          "javax.batch.runtime.context.JobContext", "javax.batch.runtime.context.StepContext", "java.security.Principal", "javax.servlet.ServletContext",
          "javax.transaction.UserTransaction", "javax.validation.ValidatorFactory", "javax.validation.Validator",
          "javax.faces.flow.builder.FlowBuilder", "javax.persistence.EntityManager", "javax.faces.context.FacesContext");
  /**
   * Qualifiers that do not narrow a request: if every requested qualifier is in this set, the
   * request is treated as unqualified. A candidate carrying only these (plus Named) counts as a
   * default bean.
   */
  private static final Set<String> IGNORED_BINDING_ANNOTATIONS = new HashSet<>();
  static {
    IGNORED_BINDING_ANNOTATIONS.add("javax.enterprise.inject.Default");
    IGNORED_BINDING_ANNOTATIONS.add("javax.enterprise.inject.Any");
    IGNORED_BINDING_ANNOTATIONS.add("javax.enterprise.inject.New");
  }

  /**
   * Module whose scope, with dependencies and libraries, bounds the producer, inheritor and
   * annotated-class searches.
   */
  private final Module myModule;

  public CdiManager(@NotNull Module module) {
    myModule = module;
  }

  public static CdiManager getService(@NotNull Module module) {
    return ModuleServiceManager.getService(module, CdiManager.class);
  }

  @NotNull
  public Set<CdiBeanDescriptor> resolveBeanByType(@NotNull final PsiModifierListOwner psiMember,
                                                  @NotNull final Module module,
                                                  final PsiType psiType) {
    PsiAnnotation[] bindingTypesAnnotations = CdiCommonUtils.getQualifierAnnotations(psiMember);
    if (psiType instanceof PsiArrayType) {
      return resolveProducesBeans(psiType, CdiCommonUtils.getQualifierClasses(getModule()), bindingTypesAnnotations);
    }
    final PsiClass psiTypeClass = CdiCommonUtils.getOriginalPsiClass(psiType, module);
    if (psiTypeClass != null) {
      Set<CdiBeanDescriptor> cdiBeanDescriptors = resolveBeanByClass(psiTypeClass, bindingTypesAnnotations);
      if (AnnotationUtil.isAnnotated(psiMember, "javax.decorator.Delegate", AnnotationUtil.CHECK_HIERARCHY)) {
        // Strict is false, so if psiMember is itself a class, that class is used as the declaring
        // class.
        PsiClass psiDeclaringClass = PsiTreeUtil.getParentOfType(psiMember, PsiClass.class, false);
        if (psiDeclaringClass != null) {
          return filterDecoratorDescriptors(cdiBeanDescriptors, psiDeclaringClass);
        }
      }
      return cdiBeanDescriptors;
    }
    return Collections.emptySet();
  }

  // drops the descriptor of the decorator class itself
  private static Set<CdiBeanDescriptor> filterDecoratorDescriptors(@NotNull final Set<CdiBeanDescriptor> descriptors,
                                                                   @NotNull final PsiClass aClass) {
    final Set<CdiBeanDescriptor> nonDecorators = new com.intellij.util.containers.hash.HashSet<>();
    for (CdiBeanDescriptor descriptor : descriptors) {
      Object psiDecoratorClass = descriptor.getIdentifyingElement();
      if (aClass.equals(psiDecoratorClass)) continue;
      nonDecorators.add(descriptor);
    }
    return nonDecorators;
  }

  @NotNull
  public Set<CdiBeanDescriptor> resolveBeanByClass(@Nullable final PsiClass psiClass, final PsiAnnotation... bindingTypesAnnotations) {
    if (psiClass == null) {
      return Collections.emptySet();
    }
    final Set<CdiBeanDescriptor> cdiBeanDescriptors = new HashSet<>();
    final Collection<PsiClass> allBindingTypesClasses = CdiCommonUtils.getQualifierClasses(getModule());
    Set<? extends CdiBeanDescriptor> unspecializedCdiBeanDescriptors = resolvePsiClassBeans(psiClass, allBindingTypesClasses, bindingTypesAnnotations);
    for (CdiBeanDescriptor cdiBeanDescriptor : unspecializedCdiBeanDescriptors) {
      // If B specializes A and A matched, B's descriptor takes A's place. Because the result is a
      // set, B appears once even if it also matched directly.
      CdiBeanDescriptor specializedDescriptor = getSpecializes(cdiBeanDescriptor);
      cdiBeanDescriptors.add(specializedDescriptor == null ? cdiBeanDescriptor : specializedDescriptor);
    }
    // The type is built from the class alone, so generic arguments of the original injection type
    // are not carried into producer matching.
    PsiType psiType = JavaPsiFacade.getElementFactory(getModule().getProject()).createType(psiClass);
    cdiBeanDescriptors.addAll(resolveProducesBeans(psiType, allBindingTypesClasses, bindingTypesAnnotations));
    cdiBeanDescriptors.addAll(resolveExtensionBeanDescriptors(psiClass));
    return filterTypedCandidates(psiClass, cdiBeanDescriptors);
  }

  @NotNull
  private static Set<CdiExtensionBeanDescriptor> resolveExtensionBeanDescriptors(@NotNull PsiClass psiClass) {
    PsiClassType psiClassType = JavaPsiFacade.getInstance(psiClass.getProject()).getElementFactory().createType(psiClass);
    return CdiCommonUtils.collectExtensionBeanDescriptors(psiClass.getProject()).stream()
            .filter(it -> {
              for (PsiType supportedType : it.getSupportedTypes()) {
                if (psiClassType.isAssignableFrom(supportedType)) {
                  return true;
                }
              }
              return false;
            })
            .collect(Collectors.toSet());
  }

  // returns the bean that specializes the given managed bean class, if any
  @Nullable
  public CdiBeanDescriptor getSpecializes(@NotNull CdiBeanDescriptor unspecializedCdiBeanDescriptor) {
    if (unspecializedCdiBeanDescriptor instanceof ManagedBeanDescriptor) {
      PsiClass psiClass = ((ManagedBeanDescriptor)unspecializedCdiBeanDescriptor).getIdentifyingElement();
      List<CdiSpecializes> specializeses = CdiJamModel.getModel(getModule()).getSpecializeses();
      for (CdiSpecializes specializes : specializeses) {
        if (specializes instanceof CdiSpecializes.ClassMapping) {
          PsiClass superClass = ((CdiSpecializes.ClassMapping)specializes).getSpecializedMember();
          if (psiClass.equals(superClass)) {
            return CdiDescriptorsFactory.createCdiBeanDescriptor(((CdiSpecializes.ClassMapping)specializes).getPsiElement());
          }
        }
      }
    }
    return null;
  }

  private static Set<CdiBeanDescriptor> filterTypedCandidates(@NotNull PsiClass psiClass, @NotNull Set<CdiBeanDescriptor> candidates) {
    if ("java.lang.Object".equals(psiClass.getQualifiedName())) {
      return candidates;
    }
    Set<CdiBeanDescriptor> results = new HashSet<>();
    for (CdiBeanDescriptor descriptor : candidates) {
      final PsiAnnotation typeAnno = getAnnotation(descriptor, "javax.enterprise.inject.Typed");
      if (typeAnno != null) {
        final List<AnnotationGenericValue<PsiClass>> requiredTypes = AnnotationModelUtil.getPsiClassArrayValue(typeAnno, "value");
        // An empty @Typed() list drops the candidate for every requested class except Object.
        if (requiredTypes.isEmpty()) continue;
        for (AnnotationGenericValue<PsiClass> annoVal : requiredTypes) {
          final PsiClass reqType = annoVal.getValue();
          if (reqType != null && InheritanceUtil.isInheritorOrSelf(reqType, psiClass, true)) {
            results.add(descriptor);
            break;
          }
        }
      } else {
        results.add(descriptor);
      }
    }
    return results;
  }

  @Nullable
  private static PsiAnnotation getAnnotation(@NotNull CdiBeanDescriptor descriptor, String anno) {
    PsiElement psiAnnotated = descriptor.getIdentifyingElement();
    return psiAnnotated instanceof PsiMember ? AnnotationUtil.findAnnotation((PsiModifierListOwner) psiAnnotated, anno) : null;
  }

  private Set<CdiBeanDescriptor> resolveProducesBeans(@NotNull final PsiType psiType,
                                                          final Collection<PsiClass> allBindingTypesClasses,
                                                          final PsiAnnotation[] bindingAnnotations) {
    final Set<PsiMember> candidates = new HashSet<>();
    final Processor<PsiMember> processor = (psiMember) -> {
      final PsiType productType = getProductType(psiMember);
      if (productType != null && isAssignable(productType, psiType)) {
        if (hasAnnotated(psiMember, bindingAnnotations)) {
          candidates.add(psiMember);
        }
      }
      // Returning true lets the search visit every annotated member.
      return true;
    };
    final PsiClass producesAnnotationClass = JavaPsiFacade.getInstance(getModule().getProject()).findClass("javax.enterprise.inject.Produces", GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(getModule()));
    if (producesAnnotationClass != null) {
      final Query<PsiMember> result = AnnotatedMembersSearch.search(producesAnnotationClass, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(getModule()));
      result.forEach(processor);
    }
    return new HashSet<>(ContainerUtil.mapNotNull(candidates, CdiDescriptorsFactory::createProducerCdiBeanDescriptor));
  }

  /**
   * Array producer types are compared as they are. Any other producer type is reduced to its class
   * and rebuilt as a plain class type, so its generic arguments play no part in the check. A
   * non-array type with no class gives false.
   */
  private boolean isAssignable(PsiType producerType, PsiType psiType) {
    if (producerType instanceof PsiArrayType) {
      return psiType.isAssignableFrom(producerType);
    } else {
      final PsiClass producerTypeClass = CdiCommonUtils.getOriginalPsiClass(producerType, getModule());
      if (producerTypeClass != null) {
        final PsiClassType producerClassType = JavaPsiFacade.getElementFactory(getModule().getProject()).createType(producerTypeClass);
        return psiType.isAssignableFrom(producerClassType);
      }
    }
    return false;
  }

  @Nullable
  private static PsiType getProductType(@Nullable PsiMember psiMember) {
    if (psiMember instanceof PsiField) {
      return ((PsiField)psiMember).getType();
    } else if (psiMember instanceof PsiMethod) {
      return ((PsiMethod)psiMember).getReturnType();
    } else {
      return null;
    }
  }

  /**
   * Java precedence groups the shortcut condition as (no qualifiers and built-in) or
   * InjectionPoint. So InjectionPoint always resolves to itself, whatever qualifiers are
   * requested, while built-in classes do so only when the request is unqualified.
   */
  private Set<? extends CdiBeanDescriptor> resolvePsiClassBeans(@NotNull final PsiClass psiClass,
                                                                    final Collection<PsiClass> allBindingTypesClasses,
                                                                    final PsiAnnotation[] bindingAnnotations) {
    String qualifiedName = psiClass.getQualifiedName();
    if ("java.lang.Object".equals(qualifiedName)) {
      return resolveJavaLangObjectBeans(psiClass, allBindingTypesClasses, bindingAnnotations);
    }
    if (bindingAnnotations.length == 0 && BUILD_IN_CLASSES.contains(qualifiedName)
            || "javax.enterprise.inject.spi.InjectionPoint".equals(qualifiedName)) {
      return Collections.singleton(CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass));
    }
    final Set<PsiClass> psiClasses = new HashSet<>();
    final Processor<PsiClass> processor = (psiClassCandidate) -> {
      // A candidate must be concrete, have a constructor that the validation utility accepts, and
      // not be a non-static inner class; only then are its qualifiers compared.
      if (isAppropriateCandidate(psiClassCandidate)) {
        if (hasAnnotated(psiClassCandidate, bindingAnnotations)) {
          psiClasses.add(psiClassCandidate);
        }
      }
      return true;
    };

    // The requested class is tested first, because the inheritor search covers only its subclasses
    // and implementors.
    processor.process(psiClass);

    final Query<PsiClass> classQuery =
      ClassInheritorsSearch.search(psiClass, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(getModule()), true);
    classQuery.forEach(processor);
    // With no requested qualifiers, this adds the requested class whenever it is an appropriate
    // candidate, even if the processor turned it down for carrying a custom qualifier.
    if (bindingAnnotations.length == 0) {
      if (isAppropriateCandidate(psiClass)) {
        psiClasses.add(psiClass);
      }
    }
    return new HashSet<>(ContainerUtil.mapNotNull(psiClasses, CdiDescriptorsFactory::createCdiBeanDescriptor));
  }

  /**
   * With no qualifiers, Object resolves to a descriptor for itself. Otherwise, candidates come
   * from classes annotated with the first resolvable requested qualifier, and hasAnnotated still
   * checks every requested qualifier on each of them. The inheritance test against Object holds
   * for any class.
   */
  private Set<? extends CdiBeanDescriptor> resolveJavaLangObjectBeans(@NotNull final PsiClass psiClass,
                                                                          final Collection<PsiClass> allBindingTypesClasses,
                                                                          final PsiAnnotation[] bindingAnnotations) {
    if (bindingAnnotations.length == 0) {
      return Collections.singleton(CdiDescriptorsFactory.createCdiBeanDescriptor(psiClass));
    }
    final Set<PsiClass> psiClasses = new HashSet<>();
    Processor<PsiClass> processor = candidate -> {
      if (isAppropriateCandidate(candidate)) {
        if (InheritanceUtil.isInheritorOrSelf(candidate, psiClass, true)) {
          if (hasAnnotated(candidate, bindingAnnotations)) {
            psiClasses.add(candidate);
          }
        }
      }
      return true;
    };
    final PsiClass annotationClass = getAnnotationClass(bindingAnnotations);
    if (annotationClass != null) {
      final Query<PsiClass> result = AnnotatedElementsSearch.searchPsiClasses(annotationClass, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(myModule));
      result.forEach(processor);
    }
    return new HashSet<>(ContainerUtil.mapNotNull(psiClasses, CdiDescriptorsFactory::createCdiBeanDescriptor));
  }

  @Nullable
  private PsiClass getAnnotationClass(PsiAnnotation[] annotations) {
    for (PsiAnnotation annotation : annotations) {
      final String qualifiedName = annotation.getQualifiedName();
      final PsiClass annotationClass = JavaPsiFacade.getInstance(myModule.getProject()).findClass(qualifiedName, GlobalSearchScope.allScope(myModule.getProject()));
      if (annotationClass != null) {
        return annotationClass;
      }
    }
    return null;
  }

  private static boolean isAppropriateCandidate(PsiClass candidate) {
    return CdiManagedBeanValidationUtils.isConcreteClass(candidate) &&
           CdiManagedBeanValidationUtils.hasAppropriateConstructor(candidate) &&
           !CdiManagedBeanValidationUtils.isNonStaticInner(candidate);
  }

  public static boolean hasAnnotated(@Nullable final PsiModifierListOwner psiMember, final PsiAnnotation[] bindingTypesAnnotations) {
    if (psiMember == null) return false;
    if (isDefaultAnnotations(bindingTypesAnnotations)) {
      return hasImplicitDefaultAnnotation(psiMember);
    }
    for (PsiAnnotation bindingType : bindingTypesAnnotations) {
      final String qualifiedName = bindingType.getQualifiedName();
      // A qualifier whose name cannot be resolved makes the whole match fail.
      if (qualifiedName == null) return false;
      if (qualifiedName.equals("javax.enterprise.inject.Any")) continue;
      PsiAnnotation annotationMember = AnnotationUtil.findAnnotation(psiMember, qualifiedName);
      if (annotationMember == null) {
        return false;
      }
      Set<Pair<String, PsiAnnotationMemberValue>> attributeValuesPairs = getNonBindingAttributes(bindingType);
      for (Pair<String, PsiAnnotationMemberValue> pair : attributeValuesPairs) {
        if (!hasAttributeValue(annotationMember, pair.first, pair.second)) return false;
      }
    }
    return true;
  }

  /**
   * An empty array counts as default, because the loop never runs.
   */
  private static boolean isDefaultAnnotations(PsiAnnotation[] annotations) {
    for (PsiAnnotation annotation : annotations) {
      final String qualifiedName = annotation.getQualifiedName();
      if (!IGNORED_BINDING_ANNOTATIONS.contains(qualifiedName)) {
        return false;
      }
    }
    return true;
  }

  @NotNull
  private static Set<Pair<String, PsiAnnotationMemberValue>> getNonBindingAttributes(final PsiAnnotation annotation) {
    final Set<Pair<String, PsiAnnotationMemberValue>> attributeValues = new HashSet<>();
    PsiJavaCodeReferenceElement annotationDefinitionRef = annotation.getNameReferenceElement();
    if (annotationDefinitionRef != null) {
      PsiElement referredElement = annotationDefinitionRef.resolve();
      if (referredElement != null) {
        for (PsiMethod typeAnnotationMethod : ((PsiClass) referredElement).getMethods()) {
          if (PsiUtil.isAnnotationMethod(typeAnnotationMethod) &&
                  !AnnotationUtil.isAnnotated(typeAnnotationMethod, "javax.enterprise.inject.NonBinding", 0) &&
                  !AnnotationUtil.isAnnotated(typeAnnotationMethod, "javax.enterprise.util.Nonbinding", 0)) {
            final String attributeName = typeAnnotationMethod.getName();
            PsiAnnotationMemberValue attributeValue = annotation.findAttributeValue(attributeName);
            attributeValues.add(Pair.create(attributeName, attributeValue));
          }
        }
      }
    }
    return attributeValues;
  }

  /**
   * Reference values, such as enum constants, match when both sides resolve to the same element;
   * for example, RED and Color.RED resolve to the same field. Other values are compared as
   * computed constant objects, so "red" equals "red". If either side cannot be resolved or
   * computed, the result is false.
   */
  private static boolean hasAttributeValue(@NotNull final PsiAnnotation candidateAnnotation,
                                           @Nullable String attributeName,
                                           @Nullable PsiAnnotationMemberValue expectedValue) {
    PsiAnnotationMemberValue attributeValue = candidateAnnotation.findAttributeValue(attributeName);
    if (expectedValue instanceof PsiReference) {
      if (attributeValue instanceof PsiReference) {
        PsiElement expectedElement = ((PsiReference) expectedValue).resolve();
        PsiElement foundElement = ((PsiReference) attributeValue).resolve();
        return expectedElement != null && foundElement != null && expectedElement.equals(foundElement);
      } else {
        return false;
      }
    } else {
      Object expectedObject = JamCommonUtil.getObjectValue(expectedValue, Object.class);
      Object foundObject = JamCommonUtil.getObjectValue(attributeValue, Object.class);
      return expectedObject != null && foundObject != null && expectedObject.equals(foundObject);
    }
  }

  private static boolean hasImplicitDefaultAnnotation(PsiModifierListOwner psiMember) {
    PsiAnnotation[] annotationMembers = CdiCommonUtils.getQualifierAnnotations(psiMember);
    for (PsiAnnotation annotationMember : annotationMembers) {
      final String qualifiedName = annotationMember.getQualifiedName();
      if (!IGNORED_BINDING_ANNOTATIONS.contains(qualifiedName) && !"javax.inject.Named".equals(qualifiedName)) {
        return false;
      }
    }
    return true;
  }

  @Nullable
  public Set<CdiBeanDescriptor> resolveBeanByName(final String beanName) {
    return null;
  }

  public Module getModule() {
    return myModule;
  }
}
