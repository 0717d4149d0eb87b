/*
 * Collects the CDI elements of one module by asking the project's JAM service for fields, methods,
 * classes or parameters that carry given annotations. Callers get the instance for a module
 * through getModel, and the only state it holds is that module. Most queries come in pairs: the
 * scope-less form delegates with the module's scope including dependencies and libraries. Each
 * call builds a new list or set, so results reflect the index at call time.
 */
package com.intellij.cdi.jam;

import com.intellij.cdi.jam.events.CdiObserves;
import com.intellij.cdi.jam.inject.CdiInject;
import com.intellij.cdi.jam.lifecycle.CdiDispose;
import com.intellij.cdi.jam.producers.CdiProduces;
import com.intellij.cdi.jam.specialization.CdiSpecializes;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.jam.JamService;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleServiceManager;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.AnnotatedElementsSearch;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no results between calls, so every query goes back to the JAM service.
 */
public class CdiJamModel {
  private final Module myModule;

  /**
   * Returns the module-level service instance registered for this class rather than constructing
   * one, so repeated calls for the same module share it.
   */
  public static CdiJamModel getModel(@NotNull final Module module) {
    return ModuleServiceManager.getService(module, CdiJamModel.class);
  }

  public CdiJamModel(@NotNull final Module module) {
    this.myModule = module;
  }

  public <T extends CdiNamedBean> List<T> getNamedBeans() {
    return getNamedBeans(GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(myModule));
  }

  /**
   * Gathers class, method and field elements annotated with javax.inject.Named, then repeats the
   * three lookups for each stereotype annotation tied to Named. Everything is stored under the
   * same named-bean key. The returned list is cast to whatever element type the caller asks for,
   * without a runtime check.
   */
  public <T extends CdiNamedBean> List<T> getNamedBeans(@NotNull final GlobalSearchScope scope) {
    JamService service = JamService.getJamService(myModule.getProject());
    List<CdiNamedBean> beanCdis = new ArrayList<>();
    beanCdis.addAll(service.getJamClassElements(CdiSemContributor.NAMED_JAM_KEY, "javax.inject.Named", scope));
    beanCdis.addAll(service.getJamMethodElements(CdiSemContributor.NAMED_JAM_KEY, "javax.inject.Named", scope));
    beanCdis.addAll(service.getJamFieldElements(CdiSemContributor.NAMED_JAM_KEY, "javax.inject.Named", scope));

    // Stereotype annotations are looked up for the whole module, not limited by the scope passed
    // in; only the element searches below use that scope.
    final Collection<PsiClass> stereotypeAnnotationClasses = CdiCommonUtils.getStereotypeAnnotationClasses(myModule, "javax.inject.Named");
    for (String annoFQN : CdiCommonUtils.getQualifiedNames(stereotypeAnnotationClasses)) {
      beanCdis.addAll(service.getJamClassElements(CdiSemContributor.NAMED_JAM_KEY, annoFQN, scope));
      beanCdis.addAll(service.getJamMethodElements(CdiSemContributor.NAMED_JAM_KEY, annoFQN, scope));
      beanCdis.addAll(service.getJamFieldElements(CdiSemContributor.NAMED_JAM_KEY, annoFQN, scope));
    }

    return (List<T>)beanCdis;
  }

  public Set<CdiObserves> getObserves() {
    return getObserves(GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(myModule));
  }

  /**
   * A hash set merges synchronous and asynchronous observer parameters, so an element returned by
   * both lookups appears once.
   */
  public Set<CdiObserves> getObserves(@NotNull final GlobalSearchScope scope) {
    Set<CdiObserves> observes = ContainerUtil.newHashSet();
    JamService service = JamService.getJamService(myModule.getProject());
    observes.addAll(service.getJamParameterElements(CdiObserves.OBSERVES_JAM_KEY, "javax.enterprise.event.Observes", scope));
    observes.addAll(service.getJamParameterElements(CdiObserves.OBSERVES_JAM_KEY, "javax.enterprise.event.ObservesAsync", scope));
    return observes;
  }

  public List<CdiDispose> getDisposes() {
    return getDisposes(GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(myModule));
  }

  public List<CdiDispose> getDisposes(@NotNull final GlobalSearchScope scope) {
    JamService service = JamService.getJamService(myModule.getProject());
    // Only method parameters can carry Disposes, so a single parameter lookup suffices.
    return service.getJamParameterElements(CdiDispose.META.getJamKey(), "javax.enterprise.inject.Disposes", scope);
  }

  @NotNull
  public List<CdiInject> getInjects() {
    return getInjects(GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(myModule));
  }

  @NotNull
  public List<CdiInject> getInjects(@NotNull final GlobalSearchScope scope) {
    JamService service = JamService.getJamService(myModule.getProject());
    List<CdiInject> injects = new ArrayList<>();
    injects.addAll(service.getJamFieldElements(CdiInject.FIELD_META, "javax.inject.Inject", scope));
    injects.addAll(service.getJamMethodElements(CdiInject.METHOD_META, "javax.inject.Inject", scope));
    return injects;
  }

  @NotNull
  public List<CdiProduces> getProduces() {
    return getProduces(GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(myModule));
  }

  @NotNull
  public List<CdiProduces> getProduces(@NotNull final GlobalSearchScope scope) {
    return getProduces(scope, true, true);
  }

  @NotNull
  public List<CdiProduces> getProduces(final boolean methods, final boolean fields) {
    return getProduces(GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(myModule), methods, fields);
  }

  @NotNull
  public List<CdiProduces> getProduces(@NotNull final GlobalSearchScope scope, final boolean methods, final boolean fields) {
    JamService service = JamService.getJamService(myModule.getProject());
    List<CdiProduces> produces = new ArrayList<>();
    if (fields) {
      produces.addAll(service.getJamFieldElements(CdiProduces.FIELD_META, "javax.enterprise.inject.Produces", scope));
    }
    if (methods) {
      produces.addAll(service.getJamMethodElements(CdiProduces.METHOD_META, "javax.enterprise.inject.Produces", scope));
    }
    return produces;
  }

  /**
   * Has no scope overload and always searches the module with its dependencies and libraries,
   * covering both specialized classes and specialized methods.
   */
  public List<CdiSpecializes> getSpecializeses() {
    JamService service = JamService.getJamService(myModule.getProject());
    GlobalSearchScope scope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(myModule);
    List<CdiSpecializes> specializeses = new ArrayList<>();
    specializeses.addAll(service.getJamClassElements(CdiSpecializes.CLASS_META, "javax.enterprise.inject.Specializes", scope));
    specializeses.addAll(service.getJamMethodElements(CdiSpecializes.METHOD_META, "javax.enterprise.inject.Specializes", scope));
    return specializeses;
  }


  /**
   * For each bean-defining annotation of the module, finds the classes in scope that carry it.
   * distinct drops a class found through more than one annotation. The searches run only when the
   * stream is consumed.
   */
  public Stream<PsiClass> findAnnotatedBeanClasses(@NotNull final GlobalSearchScope scope) {
    return CdiCommonUtils.collectBeanDefiningAnnotations(myModule).stream()
      .flatMap(annotation -> AnnotatedElementsSearch.searchPsiClasses(annotation, scope).findAll().stream())
      .distinct();
  }

  /**
   * Unlike getSpecializeses, looks only at members of the given class that are registered under
   * the Specializes semantic key, instead of searching a whole scope.
   */
  public List<CdiSpecializes> getSpecializes(PsiClass cls) {
    JamService service = JamService.getJamService(myModule.getProject());
    return service.getAnnotatedMembersList(cls, CdiSpecializes.SEM_KEY, true, true, false, false);
  }
}
