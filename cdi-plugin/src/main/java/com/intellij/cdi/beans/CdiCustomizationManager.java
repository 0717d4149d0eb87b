/*
 * Static helpers that gather settings and annotation names from two extension points and cache
 * them through CachedValuesManager. A customization lookup picks the first customization provider
 * installed in a module. Annotation lookups merge what every annotations provider contributes, and
 * most keep only names whose class resolves in a project or module scope. Each cached result
 * depends on JavaLibraryModificationTracker, so it is rebuilt when library contents change; empty
 * placeholders cached during indexing depend only on the DumbService. The predicate methods test
 * PSI or UAST declarations against these cached lists.
 */
package com.intellij.cdi.beans;

import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.java.library.JavaLibraryModificationTracker;
import com.intellij.lang.jvm.JvmModifier;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.uast.UDeclaration;

/**
 * Holds no instance state; all state lives in the extension points and in cached values stored on
 * the element, module or project.
 */
public final class CdiCustomizationManager {

    /**
     * Providers are queried in registration order, and only the first whose isInstalled returns
     * true for a module is used.
     */
    private static final ExtensionPointName<CdiCustomizationProvider> CUSTOMIZATION_EP_NAME =
        ExtensionPointName.create("com.intellij.cdi.customizationProvider");
    /**
     * Every provider here contributes, and results are concatenated; a name given by two providers
     * appears twice in the lookups that do not collect into a Set.
     */
    private static final ExtensionPointName<CdiAnnotationsProvider> ANNOTATIONS_EP_NAME =
            ExtensionPointName.create("com.intellij.cdi.annotationsProvider");

    @Nullable
    public static CdiCustomizationProvider getCustomization(@NotNull PsiElement psiElement) {
        // Cached on the PSI element itself, so each element resolves its module once until
        // libraries change; an element outside any module gets null through the Module overload.
        return CachedValuesManager.getCachedValue(psiElement, () -> {
            Module module = ModuleUtilCore.findModuleForPsiElement(psiElement);
            return CachedValueProvider.Result.create(getCustomization(module), JavaLibraryModificationTracker.getInstance(psiElement.getProject()));
        });
    }

    @Nullable
    public static CdiCustomizationProvider getCustomization(@Nullable Module module) {
        if (module == null) {
            return null;
        }
        // Keyed on the module, so all elements of one module share a single provider search.
        return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> CachedValueProvider.Result.create(findCustomization(module), JavaLibraryModificationTracker.getInstance(module.getProject())));
    }

    @Nullable
    private static CdiCustomizationProvider findCustomization(@Nullable Module module) {
        if (module == null) {
            return null;
        }
        // Yields null when no registered provider reports itself installed for this module.
        return CUSTOMIZATION_EP_NAME.findFirstSafe(provider -> provider.isInstalled(module));
    }

    @NotNull
    public static List<String> getCustomBeanAnnotations(@NotNull Project project) {
        return CachedValuesManager.getManager(project).getCachedValue(project, () -> {
                    DumbService dumbService = DumbService.getInstance(project);

                    // findClass cannot use indexes in dumb mode, so an empty list is cached with
                    // only the DumbService as its dependency; it goes stale once indexing ends,
                    // and the next call builds the real list.
                    if (dumbService.isDumb()) {
                        return CachedValueProvider.Result.create(Collections.emptyList(), dumbService);
                    }

                    // allScope accepts a class found anywhere in the project or its libraries,
                    // regardless of which module asks.
                    List<String> availableCustomAnnotations =
                            getAvailableCustomAnnotations(project, GlobalSearchScope.allScope(project));

                    return CachedValueProvider.Result.createSingleDependency(
                        availableCustomAnnotations, JavaLibraryModificationTracker.getInstance(project));
                });
    }

    @NotNull
    public static List<String> getCustomBeanAnnotations(@NotNull Module module) {
        return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> {
                DumbService dumbService = DumbService.getInstance(module.getProject());

                if (dumbService.isDumb()) {
                    return CachedValueProvider.Result.createSingleDependency(Collections.emptyList(), dumbService);
                }

                // Unlike the project overload, an annotation whose class exists only in an
                // unrelated module is dropped here.
                List<String> availableCustomAnnotations =
                    getAvailableCustomAnnotations(module.getProject(),
                        GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));

                return CachedValueProvider.Result.createSingleDependency(
                    availableCustomAnnotations, JavaLibraryModificationTracker.getInstance(module.getProject()));
            });
    }

    @NotNull
    public static List<String> getAvailableCustomAnnotations(Project project, GlobalSearchScope scope) {
        JavaPsiFacade javaPsi = JavaPsiFacade.getInstance(project);
        // Not cached and not guarded against dumb mode; each call runs one findClass per
        // contributed name. Order follows provider registration, then each provider's own list.
        // For example, if providers contribute x.A and y.B and only x.A resolves in scope, the
        // result is [x.A].
        return ANNOTATIONS_EP_NAME.getExtensionList().stream()
                .flatMap(it -> it.getCustomBeanAnnotations().stream())
                .filter(a -> javaPsi.findClass(a, scope) != null).collect(Collectors.toList());
    }

    @NotNull
    public static List<String> getCustomAlternativeAnnotations(@NotNull Module module) {
        return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> {
                DumbService dumbService = DumbService.getInstance(module.getProject());

                if (dumbService.isDumb()) {
                    return CachedValueProvider.Result.create(Collections.emptyList(), dumbService);
                }

                JavaPsiFacade javaPsi = JavaPsiFacade.getInstance(module.getProject());
                GlobalSearchScope scope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module);

                // Stream.ofNullable skips providers that return null, so each provider adds at
                // most one alternative annotation before the scope filter.
                List<String> availableCustomAnnotations = ANNOTATIONS_EP_NAME.getExtensionList().stream()
                        .flatMap(p -> Stream.ofNullable(p.getCustomAlternativeAnnotation()))
                        .filter(a -> javaPsi.findClass(a, scope) != null).collect(Collectors.toList());

                return CachedValueProvider.Result.createSingleDependency(
                    availableCustomAnnotations, JavaLibraryModificationTracker.getInstance(module.getProject()));
            });
    }

    @Nullable
    public static String getQualifierBeanAnnotation(@NotNull Project project, String annotationName) {
        // Mappings from all providers go into one HashMap; when two providers map the same name,
        // the later provider's value overwrites the earlier one. No class resolution happens, so
        // no dumb-mode guard is used.
        Map<String, String> mappings =
            CachedValuesManager.getManager(project).getCachedValue(project, () -> {
                Map<String, String> result = new HashMap<>();

                for (CdiAnnotationsProvider provider : ANNOTATIONS_EP_NAME.getExtensionList()) {
                    result.putAll(provider.getCustomQualifierMappings());
                }
                return CachedValueProvider.Result.createSingleDependency(
                    result, JavaLibraryModificationTracker.getInstance(project));
            });

        // Null when no provider maps this annotation name.
        return mappings.get(annotationName);
    }

    @Nullable
    public static Pair<String, String> getQualifierAnnotationMapping(@NotNull Project project, @Nullable String annotationName) {
        String qualifier = getQualifierBeanAnnotation(project, annotationName);
        // Pairs the given name with its mapped qualifier; if a provider maps x.A to y.Q, the
        // result is (x.A, y.Q), and an unmapped name gives null.
        return qualifier == null ? null : Pair.create(annotationName, qualifier);
    }

    public static boolean hasDefaultBeanAnnotation(@NotNull PsiModifierListOwner element) {
        // Flags 0 means only annotations written directly on the element are checked, not
        // inherited ones.
        return AnnotationUtil.isAnnotated(element, getDefaultAnnotations(element.getProject()), 0);
    }

    public static boolean hasDefaultBeanAnnotation(@NotNull UDeclaration uDeclaration) {
        // The Java PSI is needed only to reach the project; a declaration without one counts as
        // unannotated.
        PsiElement psi = uDeclaration.getJavaPsi();
        if (psi == null) return false;

        // Compares qualified names as text; an annotation whose name does not resolve has a null
        // qualified name and cannot match, because the default list holds only non-null names.
        return ContainerUtil.exists(uDeclaration.getUAnnotations(), uAnno ->
            ContainerUtil.exists(getDefaultAnnotations(psi.getProject()), anno ->
                Objects.equals(anno, uAnno.getQualifiedName())));
    }

    public static boolean hasMockAnnotation(@NotNull PsiModifierListOwner element) {
        return AnnotationUtil.isAnnotated(element, getMockAnnotations(element.getProject()), 0);
    }

    public static boolean hasExtendedInjectionAnnotation(@NotNull PsiModifierListOwner element) {
        return AnnotationUtil.isAnnotated(element, getExtendedInjectionQualifiers(element.getProject()), 0);
    }

    public static List<String> getExternalListenerAnnotations(@NotNull Project project) {
        // During indexing an empty list is returned without being cached, so the first call after
        // indexing builds the real list. Names here are not checked for an existing class.
        if (DumbService.isDumb(project)) {
            return Collections.emptyList();
        }

        return CachedValuesManager.getManager(project).getCachedValue(project, () -> {
            List<String> result =
                    ANNOTATIONS_EP_NAME.getExtensionList().stream()
                            .flatMap(p -> p.getExternalListenerAnnotations().stream())
                            .collect(Collectors.toList());

            return CachedValueProvider.Result.createSingleDependency(
                    result, JavaLibraryModificationTracker.getInstance(project));
        });
    }

    public static List<PsiClass> getCustomQualifiers(@Nullable Module module) {
        // A null module gets an uncached empty list.
        if (module == null) return Collections.emptyList();

        return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> {
            List<String> customQualifiers = ContainerUtil.flatMap(ANNOTATIONS_EP_NAME.getExtensionList(), CdiAnnotationsProvider::getCustomQualifiers);
            GlobalSearchScope scope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module);
            JavaPsiFacade javaPsiFacade = JavaPsiFacade.getInstance(module.getProject());
            // mapNotNull drops names with no class in the module scope, so the result holds only
            // resolved classes.
            List<PsiClass> result = ContainerUtil.mapNotNull(customQualifiers, a -> javaPsiFacade.findClass(a, scope));
            return CachedValueProvider.Result.createSingleDependency(result, JavaLibraryModificationTracker.getInstance(module.getProject()));
        });
    }

    @NotNull
    public static JvmModifier getFieldInjectionAccessModifier(@NotNull Module module) {
        CdiCustomizationProvider customization = getCustomization(module);
        // Falls back to PRIVATE when no customization provider is installed for the module.
        return customization == null ? JvmModifier.PRIVATE : customization.getFieldInjectionAccessModifier();
    }

    private static List<String> getDefaultAnnotations(Project project) {
        return CachedValuesManager.getManager(project).getCachedValue(project, () -> {
            // map2SetNotNull drops providers returning null and removes duplicates; the survivors
            // are kept only if their class exists anywhere in the project scope.
            Set<String> customAnnotations =
                    ContainerUtil.map2SetNotNull(ANNOTATIONS_EP_NAME.getExtensionList(), CdiAnnotationsProvider::getDefaultAnnotation);
            return CachedValueProvider.Result.createSingleDependency(filterExistingAnnotations(project, customAnnotations),
                            JavaLibraryModificationTracker.getInstance(project));
        });
    }

    private static List<String> getMockAnnotations(Project project) {
        return CachedValuesManager.getManager(project).getCachedValue(project, () -> {
            Set<String> customAnnotations =
                    ContainerUtil.map2SetNotNull(ANNOTATIONS_EP_NAME.getExtensionList(), CdiAnnotationsProvider::getMockAnnotation);
            return CachedValueProvider.Result.createSingleDependency(filterExistingAnnotations(project, customAnnotations),
                            JavaLibraryModificationTracker.getInstance(project));
        });
    }

    private static List<String> getExtendedInjectionQualifiers(Project project) {
        return CachedValuesManager.getManager(project).getCachedValue(project, () -> {
            // Collecting to a Set removes duplicate qualifiers contributed by several providers
            // before filtering.
            Set<String> customAnnotations =
                    ANNOTATIONS_EP_NAME.getExtensionList().stream()
                            .flatMap(ext -> ext.getExtendedInjectionQualifiers().stream()).collect(Collectors.toSet());
            return CachedValueProvider.Result.createSingleDependency(filterExistingAnnotations(project, customAnnotations),
                            JavaLibraryModificationTracker.getInstance(project));
        });
    }

    private static List<String> filterExistingAnnotations(@NotNull Project project, @NotNull Set<String> annotationFqns) {
        JavaPsiFacade javaPsi = JavaPsiFacade.getInstance(project);
        GlobalSearchScope allScope = GlobalSearchScope.allScope(project);

        // The result order follows the Set's iteration order, which these callers do not rely on
        // since they only test membership.
        return ContainerUtil.filter(annotationFqns, a -> javaPsi.findClass(a, allScope) != null);
    }

    public static boolean isNonInjectableBean(@NotNull PsiClass psiClass) {
        // True as soon as any provider claims the class; later providers are not consulted.
        return ANNOTATIONS_EP_NAME.getExtensionList().stream().anyMatch(it -> it.isNonInjectableBean(psiClass));
    }
}
