/*
 * Answers questions about CDI beans by reading annotations in the PSI and UAST trees. It finds
 * which annotation types act as qualifiers, scopes, stereotypes, interceptor bindings or
 * bean-defining annotations, and whether a class is a managed bean, an alternative, a decorator,
 * an interceptor or proxyable. It also lists a class's producer, disposer and observer methods.
 * Most lookups start from a Module, pick annotation names through its javax or jakarta namespace,
 * and merge in names configured through CdiCustomizationManager. Costly results are stored with
 * CachedValuesManager on the module, project or element, and are dropped when the library,
 * outer-model, UAST or dumb-mode trackers change. Extension beans are found by following observers
 * of the after-bean-discovery event to the addBean calls inside them.
 */
package com.intellij.cdi.utils;

import com.intellij.cdi.beans.CdiCustomizationManager;
import com.intellij.cdi.beans.CdiExtensionBeanDescriptor;
import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.jam.CdiJamModel;
import com.intellij.cdi.jam.events.CdiObserves;
import com.intellij.cdi.jam.producers.CdiProduces;
import com.intellij.codeInsight.MetaAnnotationUtil;
import com.intellij.jam.JamService;
import com.intellij.java.analysis.OuterModelsModificationTrackerManager;
import com.intellij.java.library.JavaLibraryModificationTracker;
import com.intellij.java.library.JavaLibraryUtil;
import com.intellij.javaee.utils.JavaeeClass;
import com.intellij.javaee.utils.JavaeeType;
import com.intellij.lang.jvm.JvmModifier;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiArrayType;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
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
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValueProvider.Result;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.uast.UastModificationTracker;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ConcurrentFactoryMap;
import com.intellij.util.containers.ContainerUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.Unmodifiable;
import org.jetbrains.uast.UAnnotation;
import org.jetbrains.uast.UClass;
import org.jetbrains.uast.UDeclaration;
import org.jetbrains.uast.UField;
import org.jetbrains.uast.UMethod;
import org.jetbrains.uast.UParameter;

import static com.intellij.cdi.constants.CdiAnnoConstants.ALTERNATIVE_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.APPLICATION_SCOPED_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.DECORATOR_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.DEPENDENT_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.DEPLOYMENT_TYPE_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.DISPOSES_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.INJECT_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.INTERCEPTOR_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.INTERCEPTOR_BINDING_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.NORMAL_SCOPE_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.OBSERVES_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.OBSERVES_ASYNC_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.PRODUCES_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.QUALIFIER_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.REQUEST_SCOPED_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.SCOPE_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.SESSION_SCOPED_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.SINGLETON_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.STEREOTYPE_ANNOTATION;
import static com.intellij.cdi.constants.CdiAnnoConstants.VETOED_ANNOTATION;
import static com.intellij.cdi.constants.CdiClassesConstants.AFTER_BEAN_DISCOVERY;
import static com.intellij.cdi.constants.CdiClassesConstants.BEAN_INFO;
import static com.intellij.cdi.constants.CdiClassesConstants.ENTERPRISE_INJECT_INSTANCE;
import static com.intellij.cdi.constants.CdiClassesConstants.INJECT_PROVIDER;
import static com.intellij.cdi.constants.CdiClassesConstants.INVOKER;
import static com.intellij.cdi.constants.CdiClassesConstants.REQUEST_CONTEXT_CONTROLLER;
import static com.intellij.cdi.utils.CdiManagedBeanValidationUtils.hasAppropriateConstructor;
import static com.intellij.cdi.utils.CdiManagedBeanValidationUtils.isAnnotatedAsCustomBean;
import static com.intellij.cdi.utils.CdiManagedBeanValidationUtils.isConcreteClass;
import static com.intellij.cdi.utils.CdiManagedBeanValidationUtils.isNonStaticInner;
import static com.intellij.codeInsight.AnnotationUtil.CHECK_HIERARCHY;
import static com.intellij.codeInsight.AnnotationUtil.findAnnotation;
import static com.intellij.codeInsight.AnnotationUtil.isAnnotated;
import static com.intellij.javaee.ejb.model.EjbAnnotationConstants.STATEFUL_ANNO;
import static com.intellij.javaee.ejb.model.EjbAnnotationConstants.STATELESS_ANNO;
import static com.intellij.javaee.utils.JavaeeType.JAKARTA;
import static com.intellij.javaee.utils.JavaeeType.JAVAX;
import static com.intellij.util.containers.ContainerUtil.addAll;
import static com.intellij.util.containers.ContainerUtil.concat;
import static com.intellij.util.containers.ContainerUtil.exists;
import static com.intellij.util.containers.ContainerUtil.filter;
import static com.intellij.util.containers.ContainerUtil.find;
import static com.intellij.util.containers.ContainerUtil.mapNotNull;
import static java.util.Collections.emptyList;

/**
 * Holds only static helpers; the private constructor below prevents instances. The two list fields
 * are immutable, so the caches are the only state shared between calls.
 */
public final class CdiCommonUtils {

    /**
     * Lists both the javax and the jakarta names of the three built-in normal scopes.
     * getNormalScopeQualifiedNames returns this list unchanged when no module is known, because no
     * namespace can then be chosen.
     */
    public static final List<String> NORMAL_SCOPE_ANNOTATIONS = List.of(
        REQUEST_SCOPED_ANNOTATION.javax(),
        REQUEST_SCOPED_ANNOTATION.jakarta(),
        APPLICATION_SCOPED_ANNOTATION.javax(),
        APPLICATION_SCOPED_ANNOTATION.jakarta(),
        SESSION_SCOPED_ANNOTATION.javax(),
        SESSION_SCOPED_ANNOTATION.jakarta()
    );

    /**
     * Holds both namespace variants of the qualifier meta-annotation. detectQualifierClasses uses
     * it when there is no module from which to pick one variant.
     */
    private static final List<String> QUALIFIER_ANNOTATIONS = List.of(
        QUALIFIER_ANNOTATION.javax(),
        QUALIFIER_ANNOTATION.jakarta()
    );

    private CdiCommonUtils() {
    }

    /**
     * Returns the annotations on the owner that act as qualifiers. Each known qualifier class is
     * first passed through getQualifierBeanAnnotation. With a configured mapping, the owner is
     * searched for the mapped annotation name; an unmapped qualifier matches by its own name. A
     * null owner gives an empty array before any lookup.
     */
    public static PsiAnnotation @NotNull [] getQualifierAnnotations(@Nullable final PsiModifierListOwner psiModifierListOwner, @Nullable Module module) {
        if (psiModifierListOwner == null) {
            return PsiAnnotation.EMPTY_ARRAY;
        }

        // The set is gathered outside the cache lambda on every call. The cached array is rebuilt
        // only when the library or outer-model tracker changes, so it holds the matches computed
        // on the call that filled the cache.
        Set<PsiClass> allQualifiers = getAllQualifierPsiClasses(psiModifierListOwner, module);

        return CachedValuesManager.getCachedValue(psiModifierListOwner, () -> {
            PsiAnnotation[] qualifierAnnotations = mapNotNull(allQualifiers, q -> {
                    String mappedQualifier = getQualifierBeanAnnotation(psiModifierListOwner.getProject(), q.getQualifiedName());
                    // find returns the first annotation on the owner with that name, or null.
                    // mapNotNull then drops the nulls, so a qualifier the owner does not carry
                    // adds nothing to the array.
                    return find(psiModifierListOwner.getAnnotations(), annotation -> Objects.equals(mappedQualifier, annotation.getQualifiedName()));
                }).toArray(PsiAnnotation.EMPTY_ARRAY);
            return Result.create(
                qualifierAnnotations, 
                JavaLibraryModificationTracker.getInstance(psiModifierListOwner.getProject()), 
                OuterModelsModificationTrackerManager.getTracker(psiModifierListOwner.getProject()));
        });
    }

    @NotNull
    private static Set<PsiClass> getAllQualifierPsiClasses(PsiModifierListOwner psiModifierListOwner, @Nullable Module module) {
        // With a module, every qualifier type the module knows is a candidate. Without one, only
        // the owner's own annotations that are qualifiers are candidates. Custom qualifiers for
        // the module are appended in both cases, and the HashSet keeps a class only once when both
        // sources yield it.
        Iterable<PsiClass> psiClasses = concat(module != null ? getQualifierClasses(module) : detectQualifierClasses(psiModifierListOwner), CdiCustomizationManager.getCustomQualifiers(module));
        HashSet<PsiClass> psiClassesSet = new HashSet<>();
        for (PsiClass q : psiClasses) {
            psiClassesSet.add(q);
        }
        return psiClassesSet;
    }

    /**
     * Finds the owner's module and delegates. When no module is found, the null-module branch of
     * the overload is used.
     */
    public static PsiAnnotation @NotNull [] getQualifierAnnotations(@NotNull final PsiModifierListOwner psiModifierListOwner) {
        return getQualifierAnnotations(psiModifierListOwner, ModuleUtilCore.findModuleForPsiElement(psiModifierListOwner));
    }

    /**
     * Only inspects source PSI that is a modifier-list owner. Any other declaration, including one
     * with no source PSI, yields an empty array.
     */
    public static PsiAnnotation @NotNull [] getQualifierAnnotations(final UDeclaration uDeclaration) {
        final PsiElement psiElement = uDeclaration.getSourcePsi();
        if (psiElement instanceof PsiModifierListOwner) {
            return getQualifierAnnotations((PsiModifierListOwner)psiElement);
        }
        return PsiAnnotation.EMPTY_ARRAY;
    }

    /**
     * Keeps the module's interceptor binding types that annotate the owner. CHECK_HIERARCHY also
     * counts an annotation found on a super class or an overridden method. Binding types without a
     * qualified name are skipped, and a null module gives an empty set.
     */
    @NotNull
    public static Set<PsiClass> getInterceptorBindingTypesClasses(final PsiModifierListOwner modifierListOwner, @Nullable Module module) {
        final Set<PsiClass> bindingTypes = new HashSet<>();
        for (PsiClass anno : getInterceptorBindingTypesClasses(module)) {
            final String annoQualifiedName = anno.getQualifiedName();
            if (annoQualifiedName != null && isAnnotated(modifierListOwner, annoQualifiedName, CHECK_HIERARCHY)) {
                bindingTypes.add(anno);
            }
        }
        return bindingTypes;
    }

    @NotNull
    public static Collection<PsiClass> getQualifierClasses(@Nullable Module module) {
        // The false argument leaves test sources out of the search. A null module gives an empty
        // list without any search.
        return module == null ? emptyList() : MetaAnnotationUtil.getAnnotationTypesWithChildren(module, QUALIFIER_ANNOTATION.fqn(module), false);
    }

    @NotNull
    public static Collection<PsiClass> getInterceptorBindingTypesClasses(@Nullable Module module) {
        return module == null ? emptyList() : MetaAnnotationUtil.getAnnotationTypesWithChildren(
            module,
            INTERCEPTOR_BINDING_ANNOTATION.fqn(module), false);
    }

    /**
     * Returns the qualified names of the module's qualifier types. Classes without a qualified
     * name are left out.
     */
    @NotNull
    public static Collection<String> getBindingTypesQualifiedNames(@NotNull final Module module) {
        return getQualifiedNames(getQualifierClasses(module));
    }

    @NotNull
    public static Collection<PsiClass> getNormalScopeTypesClasses(@NotNull final Module module) {
        return MetaAnnotationUtil.getAnnotatedTypes(module, NORMAL_SCOPE_ANNOTATION.fqn(module));
    }

    /**
     * The result is cached per module and rebuilt when the outer-model or library tracker changes.
     * With no module, the fixed NORMAL_SCOPE_ANNOTATIONS list covering both namespaces is
     * returned.
     */
    @NotNull
    public static Collection<String> getNormalScopeQualifiedNames(@Nullable final Module module) {
        if (module == null) return NORMAL_SCOPE_ANNOTATIONS;
        return CachedValuesManager.getManager(module.getProject())
            .getCachedValue(module, () -> Result.create(
                getQualifiedNames(getNormalScopeTypesClasses(module)),
                OuterModelsModificationTrackerManager.getTracker(module.getProject()),
                JavaLibraryModificationTracker.getInstance(module.getProject())));
    }

    /**
     * Returns annotation types that carry the scope meta-annotation of the module's namespace.
     * collectCdiBeansAnnotations uses them next to the normal-scope types.
     */
    @NotNull
    public static Collection<PsiClass> getScopeTypesClasses(@NotNull final Module module) {
        return MetaAnnotationUtil.getAnnotatedTypes(module, SCOPE_ANNOTATION.fqn(module));
    }

    @NotNull
    public static Collection<PsiClass> getDeploymentTypesClasses(@NotNull final Module module) {
        return MetaAnnotationUtil.getAnnotatedTypes(module, DEPLOYMENT_TYPE_ANNOTATION.fqn(module));
    }

    @NotNull
    public static Collection<String> getStereotypeAnnotationNames(@NotNull final Module module) {
        return getQualifiedNames(getStereotypeAnnotationClasses(module));
    }

    @NotNull
    public static Collection<PsiClass> getStereotypeAnnotationClasses(@NotNull final Module module) {
        return MetaAnnotationUtil.getAnnotatedTypes(module, STEREOTYPE_ANNOTATION.fqn(module));
    }

    /**
     * Finds packages annotated with the vetoed annotation in the module, its dependencies and its
     * libraries. The false argument excludes test sources. If the vetoed class does not resolve in
     * that scope, the result is an empty set and no search runs. The cache depends only on the
     * UAST tracker, so editing a package annotation refreshes it.
     */
    @NotNull
    public static Collection<PsiPackage> getVetoedPackages(@NotNull final Module module) {
        return CachedValuesManager.getManager(module.getProject())
            .getCachedValue(module, () -> {
                GlobalSearchScope scope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module, false);

                PsiClass vetoedAnno = JavaPsiFacade.getInstance(module.getProject()).findClass(VETOED_ANNOTATION.fqn(module), scope);
                Collection<PsiPackage> packages = vetoedAnno == null ? Collections.emptySet() : AnnotatedPackagesSearch.search(vetoedAnno, scope).findAll();

                return Result.createSingleDependency(packages, UastModificationTracker.getInstance(module.getProject()));
            });
    }

    /**
     * Keeps the stereotypes that also carry the alternative annotation, with CHECK_HIERARCHY
     * applied to each stereotype. When none match, the shared immutable empty set is returned, so
     * callers must not add to the result.
     */
    @NotNull
    public static Collection<PsiClass> getAlternativeStereotypeAnnotationClasses(@NotNull final Module module) {
        final Set<PsiClass> alternativeStereotypeAnnotations = new HashSet<>();
        final String alternativeAnnotationFqn = ALTERNATIVE_ANNOTATION.fqn(module);
        for (PsiClass psiClass : MetaAnnotationUtil.getAnnotatedTypes(module, STEREOTYPE_ANNOTATION.fqn(module))) {
            if (isAnnotated(psiClass, alternativeAnnotationFqn, CHECK_HIERARCHY)) {
                alternativeStereotypeAnnotations.add(psiClass);
            }
        }
        return alternativeStereotypeAnnotations.isEmpty()
            ? Collections.emptySet()
            : alternativeStereotypeAnnotations;
    }

    @NotNull
    public static Collection<PsiClass> getStereotypeAnnotationClasses(final Module module, final String... encapsulatedClasses) {
        if (encapsulatedClasses.length == 0) {
            return emptyList();
        }

        final List<PsiClass> stereotypes = new ArrayList<>();
        for (PsiClass stereotypeAnnoPsiClass : getStereotypeAnnotationClasses(module)) {
            if (stereotypeAnnoPsiClass.isAnnotationType() && isAnnotated(stereotypeAnnoPsiClass, Arrays.asList(encapsulatedClasses), 0)) {
                stereotypes.add(stereotypeAnnoPsiClass);
            }
        }
        return stereotypes.isEmpty() ? emptyList() : stereotypes;
    }

    @NotNull
    public static Collection<String> getQualifiedNames(final Iterable<? extends PsiClass> annotations) {
        // mapNotNull drops classes whose qualified name is null, such as local or anonymous
        // classes. The remaining names keep the input order.
        return mapNotNull(annotations, PsiClass::getQualifiedName);
    }

    /**
     * Caches the validation result on the class itself. The cache is cleared when the outer-model
     * or library tracker changes.
     */
    public static boolean isManagedBean(@NotNull final PsiClass psiClass) {
        return CachedValuesManager.getCachedValue(psiClass, () -> {
            final Project project = psiClass.getProject();
            return Result.create(CdiManagedBeanValidationUtils.isManagedBean(psiClass), 
                OuterModelsModificationTrackerManager.getTracker(project), 
                JavaLibraryModificationTracker.getInstance(project));
        });
    }

    public static boolean isEnterpraiseCdiBean(@NotNull final PsiClass psiClass) {
        return CdiManagedBeanValidationUtils.isEjbBean(psiClass);
    }

    public static boolean isInjectAvailable(@Nullable Module module) {
        // True when either namespace's inject annotation is on the module's classpath. Null and
        // disposed modules give false, so callers need no separate check.
        return module != null && !module.isDisposed() &&
            ((JavaLibraryUtil.hasLibraryClass(module, INJECT_ANNOTATION.javax())) ||
             (JavaLibraryUtil.hasLibraryClass(module, INJECT_ANNOTATION.jakarta())));
    }

    public static boolean isCdiInstalled(@Nullable Module module) {
        // Needs the ENTERPRISE_INJECT_INSTANCE class in either namespace. This is a stronger test
        // than isInjectAvailable, which only needs the inject annotation.
        return module != null && !module.isDisposed() &&
            (JavaLibraryUtil.hasLibraryClass(module, ENTERPRISE_INJECT_INSTANCE.javax())
                || JavaLibraryUtil.hasLibraryClass(module, ENTERPRISE_INJECT_INSTANCE.jakarta()));
    }

    public static boolean hasCdiApiLibrary(@Nullable Module module) {
        // Checks library coordinates rather than classes. An API that arrives through a library
        // with other coordinates is therefore not seen here, even if its classes resolve.
        return module != null && !module.isDisposed() &&
            (JavaLibraryUtil.hasLibraryJar(module, "jakarta.enterprise:jakarta.enterprise.cdi-api")
            || JavaLibraryUtil.hasLibraryJar(module, "javax.enterprise:cdi-api"));
    }

    /**
     * The project-wide counterpart of isCdiInstalled. It returns true as soon as any namespace
     * variant of the class is found among the project's libraries.
     */
    public static boolean isCdiAvailable(@Nullable final Project project) {
        for (String className : ENTERPRISE_INJECT_INSTANCE.all()) {
            if (JavaLibraryUtil.hasLibraryClass(project, className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Detects each version by the presence of one class. Versions 4.1, 4.0 and 3.0 test jakarta
     * names, while 2.0, 1.1 and 1.0 test javax names. Only that single class is checked, and any
     * version not listed gives false.
     */
    public static boolean isCdiInstalled(@Nullable Module module, @NotNull final CdiVersion version) {
        if (version == CdiVersion.CDI_4_1) {
            return JavaLibraryUtil.hasLibraryClass(module, INVOKER.jakarta());
        }
        if (version == CdiVersion.CDI_4_0) {
            return JavaLibraryUtil.hasLibraryClass(module, BEAN_INFO.jakarta());
        }
        if (version == CdiVersion.CDI_3_0) {
            return JavaLibraryUtil.hasLibraryClass(module, REQUEST_CONTEXT_CONTROLLER.jakarta());
        }
        if (version == CdiVersion.CDI_2_0) {
            return JavaLibraryUtil.hasLibraryClass(module, REQUEST_CONTEXT_CONTROLLER.javax());
        }
        if (version == CdiVersion.CDI_1_1) {
            return JavaLibraryUtil.hasLibraryClass(module, VETOED_ANNOTATION.javax());
        }
        if (version == CdiVersion.CDI_1_0) {
            return JavaLibraryUtil.hasLibraryClass(module, ENTERPRISE_INJECT_INSTANCE.javax());
        }
        return false;
    }

    public static List<String> getCdiAnnotations(Module module) {
        // The result is cached per module. In dumb mode the indexes cannot be queried, so an empty
        // list is cached with the DumbService as its tracker. When dumb mode ends, that tracker
        // changes and the next call computes the real list, which then depends only on library
        // changes.
        return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> {
            DumbService dumbService = DumbService.getInstance(module.getProject());
            if (dumbService.isDumb())
                return CachedValueProvider.Result.createSingleDependency(Collections.emptyList(), dumbService);
            else
                return CachedValueProvider.Result.createSingleDependency(findCdiAnnotationsFromCdiAnnoConstants(module), JavaLibraryModificationTracker.getInstance(module.getProject()));
        });
    }

    /**
     * Reads every public field of CdiAnnoConstants by reflection; get(null) reads each field as a
     * static field. String values are taken as they are, JavaeeClass values contribute every
     * namespace name they hold, and other types are ignored. The names are then filtered to those
     * that resolve to a class in the module's scope, so annotations missing from the classpath
     * drop out.
     */
    private static @Unmodifiable List<String> findCdiAnnotationsFromCdiAnnoConstants(Module module) {
        List<String> annotations = new ArrayList<>();
        try {
            for (Field field : CdiAnnoConstants.class.getFields()) {
                final Object value = field.get(null);
                if (value instanceof String) {
                    annotations.add((String)value);
                } else if (value instanceof JavaeeClass) {
                    addAll(annotations, ((JavaeeClass) value).all());
                }
            }
        } catch (IllegalAccessException e) {
            // IllegalAccessException cannot normally arise for fields returned by getFields. It is
            // rethrown as an error rather than ignored.
            throw new AssertionError(e);
        }

        JavaPsiFacade javaPsi = JavaPsiFacade.getInstance(module.getProject());
        GlobalSearchScope scope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module);
        return filter(annotations, annotationFqn -> javaPsi.findClass(annotationFqn, scope) != null);
    }

    public static boolean isDecorator(@NotNull final PsiClass psiClass) {
        // Only a decorator annotation written directly on the class counts, because flags is 0.
        // The namespace is chosen for the class through fqn.
        return isAnnotated(psiClass, DECORATOR_ANNOTATION.fqn(psiClass), 0);
    }

    public static boolean isInterceptor(@NotNull final PsiClass psiClass) {
        return isAnnotated(psiClass, INTERCEPTOR_ANNOTATION.fqn(psiClass), 0);
    }

    /**
     * A class also counts as an alternative when any of its producer fields or methods, inherited
     * ones included, is alternative-annotated. For a field or method, only its own annotations are
     * checked.
     */
    public static boolean isAlternative(@NotNull final PsiMember psiMember) {
        if (isAlternativeAnnotated(psiMember)) {
            return true;
        }
        if (psiMember instanceof PsiClass) {
            if (hasAlternativeProducers((PsiClass) psiMember)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Runs three direct-annotation checks in order: the alternative annotation itself, a
     * stereotype that carries it, and the configured custom alternative annotations. The last two
     * need a module, so a member outside any module is only checked for the plain annotation.
     */
    public static boolean isAlternativeAnnotated(@NotNull final PsiMember psiMember) {
        if (isAnnotated(psiMember, ALTERNATIVE_ANNOTATION.fqn(psiMember), 0)) {
            return true;
        }

        final Module module = ModuleUtilCore.findModuleForPsiElement(psiMember);
        if (module != null) {
            // Bean has a stereotype annotated with @Alternative
            if (isAnnotated(psiMember, getQualifiedNames(getAlternativeStereotypeAnnotationClasses(module)), 0)) {
                return true;
            }
            List<String> alternativeAnnotations = CdiCustomizationManager.getCustomAlternativeAnnotations(module);
            if (isAnnotated(psiMember, alternativeAnnotations, 0)) {
                return true;
            }

        }
        return false;
    }
    
    /**
     * Checks fields before methods and returns on the first hit. getProducerFields and
     * getProducerMethods read getAllFields and getAllMethods, so inherited producers count.
     */
    public static boolean hasAlternativeProducers(@NotNull final PsiClass psiClass) {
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

    /**
     * Maps an injection-point type to the class to inspect. For an INJECT_PROVIDER type, or a type
     * whose direct supertype is one, with exactly one class-type argument, it returns that
     * argument's class; for example, a provider of Foo yields Foo. Otherwise a class type is
     * resolved as it stands, and the result can be null. A primitive maps to its boxed class in
     * the module scope, so int yields java.lang.Integer. Any other type gives null.
     */
    @Nullable
    public static PsiClass getOriginalPsiClass(PsiType psiType, @NotNull Module module) {
        if (psiType instanceof PsiClassType) {
            PsiClassType psiClassType = (PsiClassType)psiType;
            PsiClassType providerClass = getProviderClass(psiClassType);
            if (providerClass != null) {
                List<PsiType> psiTypes = CdiCommonUtils.resolveGenerics(providerClass);
                // Requires exactly one type argument. If that argument is not a class type, such
                // as an array, the code falls through and resolves the outer type itself.
                if (psiTypes.size() == 1) {
                    PsiType genericPsiType = psiTypes.get(0);
                    if (genericPsiType instanceof PsiClassType) {
                        return ((PsiClassType)genericPsiType).resolve();
                    }
                }
            }
            return psiClassType.resolve();
        } else if (psiType instanceof PsiPrimitiveType) {
            String name = ((PsiPrimitiveType)psiType).getBoxedTypeName();
            if (!StringUtil.isEmptyOrSpaces(name)) {
                return JavaPsiFacade.getInstance(module.getProject()).findClass(name, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));
            }
        }
        return null;
    }

    /**
     * Returns the type itself when its class is INJECT_PROVIDER, otherwise the first direct
     * supertype that is. Deeper ancestors are not visited. A type that does not resolve, or whose
     * class lies in no module, gives null before any name check.
     */
    @Nullable
    private static PsiClassType getProviderClass(@NotNull PsiClassType psiClassType) {
        PsiClass psiClass = psiClassType.resolve();
        if (psiClass == null) return null;

        Module module = ModuleUtilCore.findModuleForPsiElement(psiClass);
        if (module == null) return null;

        String qualifiedName = psiClass.getQualifiedName();
        if (INJECT_PROVIDER.isFqn(qualifiedName)) {
            return psiClassType;
        }
        for (PsiType type : getSuperTypes(psiClassType, module)) {
            if (type instanceof PsiClassType) {
                PsiClass superClass = ((PsiClassType) type).resolve();
                if (superClass != null && INJECT_PROVIDER.isFqn(superClass.getQualifiedName())) {
                    return (PsiClassType) type;
                }
            }
        }
        return null;
    }

    /**
     * Provides a per-module memo table. A ConcurrentFactoryMap computes each class type's direct
     * supertypes once, on first request. The whole map is the cached value, so every entry is
     * dropped together when either tracker changes.
     */
    private static Set<PsiType> getSuperTypes(@NotNull PsiClassType type, @NotNull Module module) {
        return CachedValuesManager.getManager(module.getProject())
            .getCachedValue(module, () ->
                CachedValueProvider.Result.create(
                    ConcurrentFactoryMap.<PsiClassType, Set<PsiType>>createMap(psiClassType -> ContainerUtil.newHashSet(psiClassType.getSuperTypes())),
                    OuterModelsModificationTrackerManager.getTracker(module.getProject()),
                    JavaLibraryModificationTracker.getInstance(module.getProject())))
            .get(type);
    }

    /**
     * Returns one entry per type parameter of the resolved class, in declaration order, each
     * substituted with the type's arguments. For example, Map<String, Integer> yields [String,
     * Integer]. An unresolved class gives an empty list.
     */
    public static List<PsiType> resolveGenerics(PsiClassType classType) {
        List<PsiType> generics = new SmartList<>();
        PsiClassType.ClassResolveResult resolveResult = classType.resolveGenerics();
        PsiClass psiClass = resolveResult.getElement();
        PsiSubstitutor substitutor = resolveResult.getSubstitutor();
        if (psiClass != null) {
            for (PsiTypeParameter typeParameter : psiClass.getTypeParameters()) {
                generics.add(substitutor.substitute(typeParameter));
            }
        }
        return generics;
    }

    /**
     * Only class types can pass. Primitives, arrays and every other kind of type return false, and
     * a class type that does not resolve also returns false through the null check below.
     */
    public static boolean canBeProxied(@NotNull final PsiType psiType) {
        if (psiType instanceof PsiPrimitiveType) {
            return false;
        } else if (psiType instanceof PsiArrayType) {
            return false;
        } else if (psiType instanceof PsiClassType) {
            PsiClass psiClass = ((PsiClassType)psiType).resolve();
            return canBeProxied(psiClass);
        } else {
            return false;
        }
    }

    /**
     * Interfaces always pass. A class must pass the constructor check, must be neither private nor
     * final, and none of its own methods may be final. getMethods lists declared methods only, so
     * final methods inherited from super classes are not checked. A missing modifier list skips
     * the class-modifier test.
     */
    public static boolean canBeProxied(@Nullable final PsiClass psiClass) {
        if (psiClass == null) {
            return false;
        }
        if (psiClass.isInterface()) {
            return true;
        } else {
            if (!CdiManagedBeanValidationUtils.hasAppropriateConstructor(psiClass))
                 return false;

            final PsiModifierList list = psiClass.getModifierList();
            if (list != null && (list.hasModifierProperty(PsiModifier.PRIVATE) || list.hasModifierProperty(PsiModifier.FINAL)))
                return false;

            for (PsiMethod psiMethod : psiClass.getMethods()) {
                if (psiMethod.getModifierList().hasModifierProperty(PsiModifier.FINAL))
                    return false;
            }
            return true;
        }
    }

    @NotNull
    public static List<PsiMethod> getProducerMethods(@NotNull final PsiClass psiClass) {
        return filterProducers(psiClass.getAllMethods());
    }

    @NotNull
    public static List<PsiField> getProducerFields(@NotNull final PsiClass psiClass) {
        return filterProducers(psiClass.getAllFields());
    }

    private static <T extends PsiMember> @Unmodifiable List<T> filterProducers(final T[] members) {
        // Flags 0 means only a produces annotation written on the member itself counts. filter
        // keeps the order of the member array.
        return filter(members, member -> PRODUCES_ANNOTATION.isAnnotated(member, 0));
    }

    /**
     * Returns members from the module's JAM model whose product type can hold psiType, meaning it
     * equals psiType or is a supertype of it. For example, a producer of Object matches a request
     * for String, but not the reverse. Producers with no product type are skipped.
     */
    public static List<PsiMember> getPsiTypeProducers(@NotNull final Module module, @NotNull final PsiType psiType) {
        List<PsiMember> producers = new ArrayList<>();
        for (final CdiProduces<?> jamProduces : CdiJamModel.getModel(module).getProduces()) {
            final PsiType productType = jamProduces.getProductType();
            if (productType != null && productType.isAssignableFrom(psiType)) {
                producers.add(jamProduces.getPsiElement());
            }
        }
        return producers;
    }

    /**
     * Collects methods, inherited ones included, that have a parameter directly annotated with the
     * disposes annotation. The break stops the parameter scan at the first match, so each method
     * is tested once.
     */
    @NotNull
    public static Set<PsiMethod> getDisposerMethods(@NotNull final PsiClass psiClass) {
        final String disposerAnno = DISPOSES_ANNOTATION.fqn(psiClass);
        final PsiMethod[] methods = psiClass.getAllMethods();
        final Set<PsiMethod> disposerMethods = new HashSet<>();
        for (final PsiMethod psiMethod : methods) {
            for (PsiParameter psiParameter : psiMethod.getParameterList().getParameters()) {
                if (isAnnotated(psiParameter, disposerAnno, 0)) {
                    disposerMethods.add(psiMethod);
                    break;
                }
            }
        }
        return disposerMethods;
    }

    /**
     * Accepts both the synchronous and the asynchronous observes annotations. The inner loop has
     * no break, so a method with two annotated parameters is added twice, and the list follows the
     * order of getAllMethods.
     */
    @NotNull
    public static List<PsiMethod> getObservesMethods(@NotNull final PsiClass psiClass) {
        final PsiMethod[] methods = psiClass.getAllMethods();
        final List<PsiMethod> observesMethods = new SmartList<>();
        final List<String> annotations = Arrays.asList(
            OBSERVES_ANNOTATION.fqn(psiClass),
            OBSERVES_ASYNC_ANNOTATION.fqn(psiClass)
        );
        for (final PsiMethod psiMethod : methods) {
            for (PsiParameter psiParameter : psiMethod.getParameterList().getParameters()) {
                if (isAnnotated(psiParameter, annotations, 0)) {
                    observesMethods.add(psiMethod);
                }
            }
        }
        return observesMethods;
    }

    public static boolean isClassContainsCdiAnnotations(final PsiClass psiClass, final Module module) {
        // The annotation list comes from the per-module cache of collectCdiBeansAnnotations, so
        // checking many classes of one module reuses a single list.
        final List<String> annotations = collectCdiBeansAnnotations(module);
        return isClassContainsCdiAnnotations(psiClass, annotations);
    }

    public static boolean isClassContainsCdiAnnotations(final UClass uClass, final Module module) {
        final List<String> annotations = collectCdiBeansAnnotations(module);
        return isClassContainsCdiAnnotations(uClass, annotations);
    }

    /**
     * Tests the class, then its fields, then each method followed by that method's parameters. The
     * first declaration carrying a listed annotation ends the scan. Annotations with a null
     * qualified name never match, and contains is a linear scan of the list.
     */
    private static boolean isClassContainsCdiAnnotations(@NotNull final UClass uClass, @NotNull final List<String> annotations) {
        final Condition<UAnnotation> condition = uAnno -> {
            String qualifiedName = uAnno.getQualifiedName();
            return qualifiedName != null && annotations.contains(qualifiedName);
        };
        Predicate<UDeclaration> isCdiDeclaration = uDeclaration -> exists(uDeclaration.getUAnnotations(), condition);
        if (isCdiDeclaration.test(uClass)) return true;
        for (UField uField : uClass.getFields()) {
            if (isCdiDeclaration.test(uField)) return true;
        }
        for (UMethod uMethod : uClass.getMethods()) {
            if (isCdiDeclaration.test(uMethod)) return true;
            for (UParameter uParam : uMethod.getUastParameters()) {
                if (isCdiDeclaration.test(uParam)) return true;
            }
        }
        return false;
    }

    /**
     * The PSI form of the same scan, in the same order. getFields and getMethods list declared
     * members only, so inherited fields and methods are not visited.
     */
    public static boolean isClassContainsCdiAnnotations(
        @NotNull final PsiClass psiClass,
        @NotNull final List<String> annotations) {

        if (findAnnotation(psiClass, annotations) != null)
            return true;

        for (PsiField field : psiClass.getFields()) {
            if (findAnnotation(field, annotations) != null)
                return true;
        }

        for (PsiMethod psiMethod : psiClass.getMethods()) {
            if (findAnnotation(psiMethod, annotations) != null) {
                return true;
            }
            for (PsiParameter parameter : psiMethod.getParameterList().getParameters()) {
                if (findAnnotation(parameter, annotations) != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the module's full list of CDI annotation names: the library annotations from
     * getCdiAnnotations, then qualifiers, normal scopes, deployment types, stereotypes, scopes and
     * custom bean annotations. It is a list, so a name yielded by two sources appears twice. It is
     * stored as an immutable copy, so callers cannot change the cached value.
     */
    @NotNull
    public static List<String> collectCdiBeansAnnotations(@NotNull final Module module) {
        return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> {
            final List<String> annotations = new ArrayList<>(getCdiAnnotations(module));
            annotations.addAll(getBindingTypesQualifiedNames(module));
            annotations.addAll(getQualifiedNames(getNormalScopeTypesClasses(module)));
            annotations.addAll(getQualifiedNames(getDeploymentTypesClasses(module)));
            annotations.addAll(getQualifiedNames(getStereotypeAnnotationClasses(module)));
            annotations.addAll(getQualifiedNames(getScopeTypesClasses(module)));
            annotations.addAll(CdiCustomizationManager.getCustomBeanAnnotations(module));
            return Result.create(List.copyOf(annotations), OuterModelsModificationTrackerManager.getTracker(module.getProject()), JavaLibraryModificationTracker.getInstance(module.getProject()));
        });
    }

    public static boolean hasImplicitArchive(@NotNull final Module module) {
        // Caches hasBeanDefinedClasses per module with the UAST tracker as its only dependency, so
        // any code edit triggers a fresh search on the next call.
        return CachedValuesManager.getManager(module.getProject()).getCachedValue(module,
            () -> new Result<>(hasBeanDefinedClasses(module),
            UastModificationTracker.getInstance(module.getProject())));
    }

    /**
     * Returns true as soon as any bean-defining annotation, or the EJB stateful or stateless
     * annotation, marks at least one member in the module, its dependencies or its libraries.
     * Bean-defining annotations are checked first, in the order of getBeanDefiningAnnotations.
     */
    public static boolean hasBeanDefinedClasses(@NotNull final Module module) {
        final JavaPsiFacade javaPsiFacade = JavaPsiFacade.getInstance(module.getProject());
        GlobalSearchScope searchScope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module);

        for (String anno : getBeanDefiningAnnotations(module)) {
            if (hasAnnotatedMembers(javaPsiFacade, searchScope, anno)) return true;
        }

        if (hasAnnotatedMembers(javaPsiFacade, searchScope, STATEFUL_ANNO.fqn(module))) return true;
        if (hasAnnotatedMembers(javaPsiFacade, searchScope, STATELESS_ANNO.fqn(module))) return true;

        return false;
    }

    public static boolean hasAnnotatedMembers(@NotNull final JavaPsiFacade javaPsiFacade, @NotNull GlobalSearchScope searchScope, @NotNull final String anno) {
        final PsiClass annoClass = javaPsiFacade.findClass(anno, searchScope);
        // An annotation class missing from the scope gives false with no search. findFirst stops
        // the search after the first annotated member.
        return annoClass != null && AnnotatedMembersSearch.search(annoClass, searchScope).findFirst() != null;
    }

    /**
     * Resolves the bean-defining names to classes in the module's scope and silently drops names
     * that do not resolve. When there are no names, the facade lookup is skipped and an empty list
     * is cached with the same trackers.
     */
    @NotNull
    public static List<PsiClass> collectBeanDefiningAnnotations(@NotNull final Module module) {
        return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> {
            Set<String> beanDefiningAnnotations = getBeanDefiningAnnotations(module);
            if (beanDefiningAnnotations.isEmpty()) {
                return CachedValueProvider.Result.create(Collections.emptyList(), 
                    OuterModelsModificationTrackerManager.getTracker(module.getProject()),
                    JavaLibraryModificationTracker.getInstance(module.getProject()));
            }

            JavaPsiFacade javaPsiFacade = JavaPsiFacade.getInstance(module.getProject());
            List<PsiClass> annoPsiClasses = mapNotNull(beanDefiningAnnotations, annoFqn -> javaPsiFacade.findClass(annoFqn, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module)));
            return CachedValueProvider.Result.create(annoPsiClasses, 
                OuterModelsModificationTrackerManager.getTracker(module.getProject()),
                JavaLibraryModificationTracker.getInstance(module.getProject()));
        });
    }

    /**
     * Collects names in this order: normal scopes, singleton, decorator, interceptor, stereotypes,
     * dependent, then custom bean annotations. The LinkedHashSet keeps that order and drops
     * repeats. A new mutable set is built on every call; nothing here is cached.
     */
    @NotNull
    public static Set<String> getBeanDefiningAnnotations(@NotNull final Module module) {
        final Set<String> annotations = new LinkedHashSet<>(getNormalScopeQualifiedNames(module));
        annotations.add(SINGLETON_ANNOTATION.fqn(module));
        annotations.add(DECORATOR_ANNOTATION.fqn(module));
        annotations.add(INTERCEPTOR_ANNOTATION.fqn(module));
        annotations.addAll(getStereotypeAnnotationNames(module));
        annotations.add(DEPENDENT_ANNOTATION.fqn(module));
        annotations.addAll(CdiCustomizationManager.getCustomBeanAnnotations(module));
        return annotations;
    }

    @NotNull
    public static Set<CdiExtensionBeanDescriptor> collectExtensionBeanDescriptors(@NotNull final Project project) {
        // Caches per project. Observers of both namespaces are searched across all scopes and the
        // results merged; the HashSet keeps equal descriptors found by both searches only once. An
        // empty result is replaced by an immutable empty set.
        return CachedValuesManager.getManager(project).getCachedValue(project, () -> {
            Set<CdiExtensionBeanDescriptor> descriptors = new HashSet<>();
            final GlobalSearchScope scope = GlobalSearchScope.allScope(project);

            descriptors.addAll(findJavaeeDescriptors(project, JAVAX, scope));
            descriptors.addAll(findJavaeeDescriptors(project, JAKARTA, scope));
            if (descriptors.isEmpty()) descriptors = Collections.emptySet();
            return Result.create(descriptors, OuterModelsModificationTrackerManager.getTracker(project), JavaLibraryModificationTracker.getInstance(project));
        });
    }

    @NotNull
    public static Set<CdiExtensionBeanDescriptor> collectExtensionBeanDescriptors(@NotNull final Module module) {
        return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> {
            // Searches the module, its dependencies and libraries including tests, together with
            // the modules that depend on it. Extensions declared in downstream modules are
            // therefore found as well.
            GlobalSearchScope moduleScope =
                GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module, true)
                    .union(GlobalSearchScope.moduleWithDependentsScope(module));

            // Searches only the namespace that JavaeeType.discover picks from the module's inject
            // annotation, unlike the project overload, which searches both.
            Set<CdiExtensionBeanDescriptor> descriptors =
                new HashSet<>(findJavaeeDescriptors(module.getProject(), JavaeeType.discover(module, INJECT_ANNOTATION), moduleScope));

            if (descriptors.isEmpty()) descriptors = Collections.emptySet();

            return CachedValueProvider.Result.create(descriptors, 
                OuterModelsModificationTrackerManager.getTracker(module.getProject()),
                JavaLibraryModificationTracker.getInstance(module.getProject()));
        });
    }

    @NotNull
    private static List<CdiExtensionBeanDescriptor> findJavaeeDescriptors(@NotNull Project project, @NotNull JavaeeType javaeeType, @NotNull GlobalSearchScope scope) {
        // For each after-bean-discovery observer, adds the descriptors of its addBean calls.
        // addAllNotNull skips null entries.
        List<CdiExtensionBeanDescriptor> descriptors = new ArrayList<>();
        final Collection<CdiObserves> afterBeanDiscoveryObserves = getAfterBeanDiscoveryObserves(project, javaeeType, scope);
        if (!afterBeanDiscoveryObserves.isEmpty()) {
            for (CdiObserves observe : afterBeanDiscoveryObserves) {
                ContainerUtil.addAllNotNull(descriptors, collectBeanDescriptors(observe, javaeeType));
            }
        }
        return descriptors;
    }

    @NotNull
    private static Set<CdiExtensionBeanDescriptor> collectBeanDescriptors(@NotNull CdiObserves observe, @NotNull JavaeeType javaeeType) {
        PsiMethod method = observe.getPsiMethod();
        if (method != null) {
            PsiClass aClass = JavaPsiFacade.getInstance(method.getProject()).findClass(AFTER_BEAN_DISCOVERY.fqn(javaeeType), method.getResolveScope());
            if (aClass != null) {
                PsiMethod[] methods = aClass.findMethodsByName("addBean", true);
                for (PsiMethod psiMethod : methods) {
                    if (psiMethod.getParameterList().getParametersCount() == 0) {
                        return searchAddBeanExpressions(psiMethod, new LocalSearchScope(method));
                    }
                }
            }
        }
        return Collections.emptySet();
    }

    @NotNull
    private static Set<CdiExtensionBeanDescriptor> searchAddBeanExpressions(@NotNull PsiMethod addBeanMethod, @NotNull SearchScope searchScope) {
        @NotNull Set<CdiExtensionBeanDescriptor> set = new LinkedHashSet<>();
        // The third argument asks for strict signature matching, so calls to other addBean
        // overloads are not reported. Returning true keeps the search running over every
        // reference.
        MethodReferencesSearch.search(addBeanMethod, searchScope, true).forEach(reference -> {
            // Climbs from the reference to the nearest enclosing call expression. A reference with
            // none is skipped, and the LinkedHashSet keeps the source order of the calls.
            PsiMethodCallExpression methodCallExpression = PsiTreeUtil.getParentOfType(reference.getElement(), PsiMethodCallExpression.class);
            if (methodCallExpression != null)
                set.add(CdiExtensionBeanDescriptor.create(methodCallExpression));
            return true;
        });
        return set;
    }

    @NotNull
    private static Collection<CdiObserves> getAfterBeanDiscoveryObserves(@NotNull Project project, @NotNull JavaeeType javaeeType, @NotNull GlobalSearchScope scope) {
        // JAM returns parameters annotated with the namespace's observes annotation within the
        // scope. Only those whose parameter type inherits from the after-bean-discovery class are
        // kept, and collecting into a set drops repeats without keeping order.
        List<CdiObserves> observes = JamService.getJamService(project)
            .getJamParameterElements(CdiObserves.OBSERVES_JAM_KEY, OBSERVES_ANNOTATION.fqn(javaeeType), scope);

        return observes.stream()
            .filter(
                cdiObserves -> InheritanceUtil.isInheritor(cdiObserves.getType(), AFTER_BEAN_DISCOVERY.fqn(javaeeType))
            ).collect(Collectors.toSet());
    }

    /**
     * Translates a qualifier name through the project's configured mapping. When a pair is found,
     * its second element is returned; otherwise the name comes back unchanged. A null name returns
     * null without any lookup.
     */
    @Nullable
    public static String getQualifierBeanAnnotation(@NotNull Project project, @Nullable String beanQualifier) {
        if (beanQualifier == null) return null;
        final Pair<String, String> targetAnnotation = CdiCustomizationManager.getQualifierAnnotationMapping(project, beanQualifier);
        if (targetAnnotation != null) {
            return targetAnnotation.second;
        } else {
            return beanQualifier;
        }
    }


    public static boolean isAppropriateBeanCandidate(@NotNull final PsiClass candidate) {
        // A candidate must be concrete or custom-annotated, must pass the constructor check, and
        // must not be a non-static inner class. The && chain stops at the first check that fails.
        return (isConcreteClass(candidate) || isAnnotatedAsCustomBean(candidate))
            && hasAppropriateConstructor(candidate)
            && !isNonStaticInner(candidate);
    }

    /**
     * Returns true when any method, inherited ones included, is a listener candidate and directly
     * carries one of the listener annotations configured for the project. Flags 0 excludes
     * annotations found on super methods.
     */
    public static boolean hasExternalListenerMethods(@NotNull final PsiClass psiClass) {
        List<String> scheduledAnnotations = CdiCustomizationManager.getExternalListenerAnnotations(psiClass.getProject());
        for (PsiMethod method : psiClass.getAllMethods()) {
            if (isExternalListenerCandidate(method) && isAnnotated(method, scheduledAnnotations, 0)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExternalListenerCandidate(PsiMethod psiMethod) {
        // Excludes constructors, abstract methods and static methods, leaving only concrete
        // instance methods.
        return !psiMethod.isConstructor() &&
            !psiMethod.hasModifier(JvmModifier.ABSTRACT) &&
            !psiMethod.hasModifier(JvmModifier.STATIC);
    }

    /**
     * Runs when no module is known. Each annotation on the owner is resolved, unresolved ones are
     * dropped, and an annotation type is kept if it directly carries the javax or jakarta
     * qualifier meta-annotation. A null owner gives an empty list.
     */
    @NotNull
    private static Collection<PsiClass> detectQualifierClasses(PsiModifierListOwner psiModifierListOwner) {
        if (psiModifierListOwner == null) {
            return Collections.emptyList();
        }

        return Arrays.stream(psiModifierListOwner.getAnnotations())
            .map(PsiAnnotation::resolveAnnotationType)
            .filter(resolveAnnotationType -> resolveAnnotationType != null && isAnnotated(resolveAnnotationType, QUALIFIER_ANNOTATIONS, 0))
            .collect(Collectors.toList());
    }

    /**
     * Lower-cases the leading run of upper-case letters. If the run is longer than one letter and
     * is followed by a lower-case letter, the run's last letter is restored to upper case. Traces:
     * "URLService" becomes "urlService", "Foo" becomes "foo", "ABC" becomes "abc", "ABc" becomes
     * "aBc", and "fooBar" is unchanged. An empty name is returned as is.
     */
    @NotNull
    public static String decapitalizeBeanName(@NotNull final String beanName) {
        if (beanName.isEmpty()) {
            return beanName;
        }
        final char[] chars = beanName.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (Character.isUpperCase(chars[i])) {
                chars[i] = Character.toLowerCase(chars[i]);
            } else if (i > 1 && Character.isUpperCase(beanName.charAt(i - 1))) {
                chars[i - 1] = Character.toUpperCase(chars[i -1]);
                break;
            } else {
                break;
            }
        }
        return new String(chars);
    }
}
