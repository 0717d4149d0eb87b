// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.jam;

import com.intellij.jam.reflect.JamClassMeta;
import com.intellij.jam.reflect.JamFieldMeta;
import com.intellij.jam.reflect.JamMemberMeta;
import com.intellij.jam.reflect.JamMethodMeta;
import com.intellij.jam.reflect.JamParameterMeta;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.searches.AnnotatedElementsSearch;
import com.intellij.semantic.SemKey;
import com.intellij.semantic.SemService;
import com.intellij.util.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;

/**
 * The JAM elements of a project: the plug-in's element objects over annotated PSI members. Elements are found through
 * the PSI searches and made from their metas; a {@link SemKey} is looked up in the providers that the
 * {@code com.intellij.semContributor} extensions registered (see {@link SemService}). One element object per PSI
 * element and element class.
 */
public final class JamService {
  private static final Key<JamService> SERVICE_KEY = Key.create("JamService");
  private static final int CHECK_CLASS = 1;
  private static final int CHECK_METHODS = 2;
  private static final int CHECK_FIELDS = 4;
  private static final int CHECK_PARAMETERS = 8;

  private final Project myProject;
  private final Map<ElementKey, CachedElement> myElements = new HashMap<>();

  private JamService(Project project) { myProject = project; }

  /**
   * One instance per project, kept in the project's user data, unlike the platform, where
   * JamService is a project service.
   */
  public static JamService getJamService(Project project) {
    synchronized (JamService.class) {
      JamService service = project.getUserData(SERVICE_KEY);
      if (service == null) {
        service = new JamService(project);
        project.putUserData(SERVICE_KEY, service);
      }
      return service;
    }
  }

  public <T> List<T> getJamClassElements(SemKey<?> key, String annoName, GlobalSearchScope scope) {
    return getSemElements(key, findAnnotated(annoName, scope, AnnotatedElementsSearch::searchPsiClasses));
  }

  public <T> List<T> getJamClassElements(JamClassMeta<?> meta, String annoName, GlobalSearchScope scope) {
    return getMetaElements(meta, findAnnotated(annoName, scope, AnnotatedElementsSearch::searchPsiClasses));
  }

  public <T> List<T> getJamMethodElements(SemKey<?> key, String annoName, GlobalSearchScope scope) {
    return getSemElements(key, findAnnotated(annoName, scope, AnnotatedElementsSearch::searchPsiMethods));
  }

  public <T> List<T> getJamMethodElements(JamMethodMeta<?> meta, String annoName, GlobalSearchScope scope) {
    return getMetaElements(meta, findAnnotated(annoName, scope, AnnotatedElementsSearch::searchPsiMethods));
  }

  public <T> List<T> getJamFieldElements(SemKey<?> key, String annoName, GlobalSearchScope scope) {
    return getSemElements(key, findAnnotated(annoName, scope, AnnotatedElementsSearch::searchPsiFields));
  }

  public <T> List<T> getJamFieldElements(JamFieldMeta<?> meta, String annoName, GlobalSearchScope scope) {
    return getMetaElements(meta, findAnnotated(annoName, scope, AnnotatedElementsSearch::searchPsiFields));
  }

  public <T> List<T> getJamParameterElements(SemKey<?> key, String annoName, GlobalSearchScope scope) {
    return getSemElements(key, findAnnotated(annoName, scope, AnnotatedElementsSearch::searchPsiParameters));
  }

  public <T> List<T> getJamParameterElements(JamParameterMeta<?> meta, String annoName, GlobalSearchScope scope) {
    return getMetaElements(meta, findAnnotated(annoName, scope, AnnotatedElementsSearch::searchPsiParameters));
  }

  /** The elements of {@code key} over {@code psiClass} and its own members; flags: 1 the class, 2 methods, 4 fields, 8 parameters. */
  public <T> List<T> getAnnotatedMembersList(PsiClass psiClass, SemKey<?> key, int flags) {
    Set<PsiModifierListOwner> members = new LinkedHashSet<>();
    if ((flags & CHECK_CLASS) != 0) members.add(psiClass);
    List<PsiMethod> methods = new ArrayList<>(Arrays.asList(psiClass.getMethods()));
    methods.addAll(Arrays.asList(psiClass.getConstructors()));
    if ((flags & CHECK_METHODS) != 0) members.addAll(methods);
    if ((flags & CHECK_FIELDS) != 0) members.addAll(Arrays.asList(psiClass.getFields()));
    if ((flags & CHECK_PARAMETERS) != 0) {
      for (PsiMethod method : new LinkedHashSet<>(methods)) {
        members.addAll(Arrays.asList(method.getParameterList().getParameters()));
      }
    }
    return getSemElements(key, members);
  }

  public <T> List<T> getAnnotatedMembersList(PsiClass psiClass, SemKey<?> key, boolean checkClass, boolean checkMethods,
                                             boolean checkFields, boolean checkParameters) {
    int flags = (checkClass ? CHECK_CLASS : 0) | (checkMethods ? CHECK_METHODS : 0) | (checkFields ? CHECK_FIELDS : 0) |
                (checkParameters ? CHECK_PARAMETERS : 0);
    return getAnnotatedMembersList(psiClass, key, flags);
  }

  /** The element of {@code key} over {@code element}, or null when none of the registered metas accepts it. */
  public <T> T getJamElement(SemKey<?> key, PsiElement element) {
    return SemService.getSemService(myProject).getSemElement(key, element);
  }

  /** The object of {@code jamClass} over {@code psi}: made once, again only when the PSI element it was made for is no longer valid. */
  public <T> T getJamElement(Class<? extends T> jamClass, PsiElement psi) {
    ElementKey key = new ElementKey(jamClass, psi);
    synchronized (myElements) {
      CachedElement cached = myElements.get(key);
      if (cached == null || cached.psi() != psi && !cached.psi().isValid()) {
        cached = new CachedElement(psi, JamClassGenerator.instantiate(jamClass, psi));
        myElements.put(key, cached);
      }
      return jamClass.cast(cached.element());
    }
  }

  private <P extends PsiElement> List<P> findAnnotated(String annoName, GlobalSearchScope scope,
                                                       BiFunction<PsiClass, GlobalSearchScope, Query<P>> search) {
    // the annotation class may be in a library that the searched scope leaves out (a module's sources only)
    PsiClass annoClass = JavaPsiFacade.getInstance(myProject).findClass(annoName, GlobalSearchScope.allScope(myProject));
    if (annoClass == null) return List.of();
    return new ArrayList<>(search.apply(annoClass, scope).findAll());
  }

  private <T> List<T> getSemElements(SemKey<?> key, Collection<? extends PsiElement> psiElements) {
    SemService semService = SemService.getSemService(myProject);
    List<T> result = new ArrayList<>();
    for (PsiElement psi : psiElements) {
      T element = semService.getSemElement(key, psi);
      if (element != null) result.add(element);
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  private static <T, P extends PsiModifierListOwner> List<T> getMetaElements(JamMemberMeta<P, ?> meta, List<? extends P> psiElements) {
    List<T> result = new ArrayList<>();
    for (P psi : psiElements) {
      result.add((T)meta.getJamElement(psi));
    }
    return result;
  }

  private record ElementKey(Class<?> jamClass, PsiElement psi) { }

  private record CachedElement(PsiElement psi, Object element) { }
}
