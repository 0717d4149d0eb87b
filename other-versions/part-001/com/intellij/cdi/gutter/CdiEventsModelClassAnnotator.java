/*
 * Builds gutter navigation markers that link CDI event producers and observers within a module. An
 * observer parameter annotated with Observes or ObservesAsync gets a marker listing the fire or
 * fireAsync call sites whose argument type it can accept. An injected Event field or method gets a
 * marker listing the observers that match its event type and qualifiers. A fire or fireAsync call
 * on Event gets a marker listing matching observers of the same sync or async kind. Marker targets
 * are computed lazily, and fire call sites are searched once per fire method and cached per module
 * until any PSI modification.
 */
package com.intellij.cdi.gutter;

import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.jam.CdiJamModel;
import com.intellij.cdi.jam.events.CdiEventObserves;
import com.intellij.cdi.jam.events.CdiEventObservesAsync;
import com.intellij.cdi.jam.events.CdiObserves;
import com.intellij.cdi.jam.inject.CdiInject;
import com.intellij.cdi.manager.CdiManager;
import com.intellij.cdi.resources.CdiBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiVariable;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.searches.MethodReferencesSearch;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.psi.util.PsiModificationTracker;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtil;
import com.intellij.semantic.SemService;
import com.intellij.util.PlatformIcons;
import com.intellij.util.containers.ConcurrentFactoryMap;
import com.intellij.util.containers.ContainerUtil;

import icons.CdiCoreIcons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Markers are anchored on name identifiers, so each declaration or call yields at most one marker
 * of each kind.
 */
public class CdiEventsModelClassAnnotator extends RelatedItemLineMarkerProvider{

  /**
   * Matched as plain reference names before any resolve, so the cheap text test filters out most
   * calls.
   */
  private static final String FIRE_EVENT_METHOD = "fire";
  private static final String FIRE_ASYNC_EVENT_METHOD = "fireAsync";
  /**
   * Used for an any-of check, so a parameter with either annotation counts as an observer.
   */
  private static final List<String> OBSERVES_ANNOTATIONS = Arrays.asList("javax.enterprise.event.Observes",
                                                                         "javax.enterprise.event.ObservesAsync");

  private static final PsiElementListCellRenderer psiParameterListRenderer = new PsiElementListCellRenderer<PsiParameter>() {
    @Override
    public String getElementText(PsiParameter element) {
      // Assumes the parameter sits in a parameter list whose parent is a method, as observer
      // parameters do.
      PsiMethod method = (PsiMethod)element.getParent().getParent();
      StringBuilder sb = new StringBuilder();
      sb.append(method.getName());
      sb.append("(");
      List<String> params = new ArrayList<>();
      for (PsiParameter psiParameter : method.getParameterList().getParameters()) {
        // Picks out which parameter is the observed one so only it is shown in full.
        if (psiParameter.equals(element)) {
          params.add(element.getText());
        }else {
          params.add(psiParameter.getType().getPresentableText());
        }
      }
      sb.append(StringUtil.join(params, ","));
      sb.append(")");
      return sb.toString();
    }

    @Override
    protected Icon getIcon(PsiElement element) {
      return PlatformIcons.METHOD_ICON;
    }

    @Override
    protected String getContainerText(PsiParameter element, String name) {
      // The container column shows just the file name in parentheses, not a package or path.
      return "(" + element.getContainingFile().getName() + ")";
    }

    protected int getIconFlags() {
      return 0;
    }
  };

  @Override
  public void collectNavigationMarkers(@NotNull final List<PsiElement> elements,
                                       @NotNull final Collection<? super RelatedItemLineMarkerInfo> result,
                                       final boolean forNavigation) {
    // The module is taken from the first element only, so all elements are treated as belonging to
    // that module; an empty list returns before any lookup.
    final PsiElement psiElement = ContainerUtil.getFirstItem(elements);
    if (psiElement == null) return;

    final Module module = ModuleUtilCore.findModuleForPsiElement(psiElement);
    // Without CDI in the module, no element gets any marker.
    if (!CdiCommonUtils.isCdiInstalled(module)) {
      return;
    }
    for (final PsiElement element : elements) {
      collectNavigationMarkers(element, module, result);
    }
  }

  protected static void collectNavigationMarkers(@NotNull final PsiElement psiElement,
                                                 @NotNull final Module module,
                                                 @NotNull final Collection<? super RelatedItemLineMarkerInfo> result) {
    // Only identifiers are handled; the parent node decides which of the three marker kinds
    // applies.
    if (psiElement instanceof PsiIdentifier) {

      final PsiElement parent = psiElement.getParent();
      if (parent instanceof PsiParameter) {
        final PsiParameter psiParameter = ((PsiParameter)parent);
        // Flags of 0 mean only annotations present on the parameter itself are checked.
        if (AnnotationUtil.isAnnotated(psiParameter, OBSERVES_ANNOTATIONS, 0)) {
          annotateObserves(psiParameter, result, module);
        }
      }
      else if (parent instanceof PsiField || parent instanceof PsiMethod) {
        // If Event cannot be found in the module's scope, no field or method can be an Event
        // injection point.
        final PsiClassType eventType = getEventPsiType(module);
        if (eventType == null) return;

        final CdiInject cdiInject = SemService.getSemService(module.getProject()).getSemElement(CdiInject.SEM_KEY, parent);
        // Only injection points that include one of Event type get a marker; other injected
        // members are skipped.
        if (cdiInject != null && CdiInjectionUtils.getInjectionPointOfType(eventType, cdiInject).size() > 0) {
          // The full set of observers from the module's JAM model is passed in and narrowed by
          // type and qualifiers.
          annotateEvents(cdiInject, result, module, CdiJamModel.getModel(module).getObserves());
        }
      }
      else if (parent instanceof PsiReferenceExpression) {
        final String referenceName = ((PsiReferenceExpression)parent).getReferenceName();
        if (FIRE_EVENT_METHOD.equals(referenceName) || FIRE_ASYNC_EVENT_METHOD.equals(referenceName)) {

          // The nearest enclosing call is checked again on its own method name, so a plain
          // variable named fire passed as an argument to foo(fire) fails the check on foo.
          final PsiMethodCallExpression methodCallExpression = PsiTreeUtil.getParentOfType(parent, PsiMethodCallExpression.class);
          if (methodCallExpression != null && isFireEventEventExpression(methodCallExpression)) {
            annotateFireEventExpression(methodCallExpression, result);
          }
        }
      }
    }
  }

  /**
   * True only when the call is named fire or fireAsync and resolves to a method whose containing
   * class passes the inheritance check against javax.enterprise.event.Event.
   */
  public static boolean isFireEventEventExpression(@NotNull final PsiMethodCallExpression methodCallExpression) {
    final PsiReferenceExpression methodExpression = methodCallExpression.getMethodExpression();
    final String referenceName = methodExpression.getReferenceName();
    if (FIRE_EVENT_METHOD.equals(referenceName) || FIRE_ASYNC_EVENT_METHOD.equals(referenceName)) {
      // An unresolved call resolves to null and falls through to false.
      final PsiElement element = methodExpression.resolve();
      if (element instanceof PsiMethod) {

        final PsiClass containingClass = ((PsiMethod)element).getContainingClass();
        return containingClass != null && InheritanceUtil.isInheritor(containingClass, "javax.enterprise.event.Event");
      }
    }
    return false;
  }

  private static void annotateFireEventExpression(@NotNull final PsiMethodCallExpression methodCallExpression,
                                                  @NotNull final Collection<? super RelatedItemLineMarkerInfo> result) {
    // The set is already narrowed to the call's sync or async kind, so an empty set means no
    // marker.
    final Set<CdiObserves> observes = getObserves(methodCallExpression);
    if (observes.size() > 0) {
      final PsiReferenceExpression expression = methodCallExpression.getMethodExpression();

      final PsiElement referenceNameElement = expression.getReferenceNameElement();
      // The marker sits on the fire identifier when present, otherwise on the whole method
      // expression.
      addGotoObservesIcon(result, referenceNameElement == null ? expression : referenceNameElement, new NotNullLazyValue<Collection<? extends PsiElement>>() {
        @NotNull
        @Override
        protected Collection<PsiParameter> compute() {
          // Observers whose PSI element is null are dropped from the popup.
          return ContainerUtil.mapNotNull(observes, observe -> observe.getPsiElement());
        }
      });
    }
  }

  @NotNull
  private static Set<CdiObserves> getObserves(@NotNull final PsiMethodCallExpression methodCallExpression) {
    final Module module = ModuleUtilCore.findModuleForPsiElement(methodCallExpression);
    // Calls outside any module have no JAM model to match against.
    if (module == null) return Collections.emptySet();

    final Set<CdiObserves> allObservesList = CdiJamModel.getModel(module).getObserves();
    if (allObservesList.size() == 0) return Collections.emptySet();
    
    final Set<CdiObserves> observes = getObserves(methodCallExpression, module, allObservesList);
    if (observes.size() == 0) return Collections.emptySet();
    
    // Example: fireAsync keeps only CdiEventObservesAsync observers and fire keeps only
    // CdiEventObserves, so an @Observes method never shows up for fireAsync.
    final boolean isAsyncMethodCall = FIRE_ASYNC_EVENT_METHOD.equals(methodCallExpression.getMethodExpression().getReferenceName());
    if (isAsyncMethodCall) {
      return observes.stream().filter(async -> async instanceof CdiEventObservesAsync).collect(Collectors.toSet());
    }else {
      return observes.stream().filter(notAsync -> notAsync instanceof CdiEventObserves).collect(Collectors.toSet());
    }
  }

  /**
   * Uses type and qualifier matching when the call's qualifier is an injected field, otherwise
   * falls back to the type of the first argument alone.
   */
  private static Set<CdiObserves> getObserves(@NotNull final PsiMethodCallExpression methodCallExpression,
                                              final Module module,
                                              final Set<CdiObserves> allObservesList) {
    final CdiInject injectedEvent = getInjectedEvent(methodCallExpression);
    if (injectedEvent == null) {
      // Example: a call on a local variable such as ev.fire(new Foo()) has no injected field, so
      // observers are matched against Foo.
      return collectObserves(getHandledEventType(methodCallExpression), allObservesList);
    }else {
      return collectObserves(injectedEvent, allObservesList, module);
    }
  }

  @Nullable
  private static CdiInject getInjectedEvent(@NotNull final PsiMethodCallExpression methodCallExpression) {
    final PsiReferenceExpression methodExpression = methodCallExpression.getMethodExpression();

    final PsiExpression qualifierExpression = methodExpression.getQualifierExpression();
    // An unqualified fire call has no receiver to look up, so the caller falls back to
    // argument-type matching.
    if (qualifierExpression == null) return null;

    if (qualifierExpression instanceof PsiReferenceExpression) {
      final PsiElement resolve = ((PsiReferenceExpression)qualifierExpression).resolve();
      if (resolve instanceof PsiField) {
        // Only a plain reference that resolves to a field is looked up; a null JAM element here
        // also leads to the argument-type fallback.
        return CdiInject.FIELD_META.getJamElement((PsiField)resolve);
      }
    }
    return null;
  }

  @Nullable
  private static PsiType getHandledEventType(@NotNull final PsiMethodCallExpression expression) {
    final PsiExpression[] expressions = expression.getArgumentList().getExpressions();
    // Only the first argument is read; a call with no arguments yields null, which matches no
    // observer.
    return expressions.length > 0 ? expressions[0].getType() : null;
  }

  @Nullable
  private static PsiClassType getEventPsiType(@NotNull final Module module) {
    final JavaPsiFacade psiFacade = JavaPsiFacade.getInstance(module.getProject());
    final PsiClass eventPsiClass = psiFacade.findClass("javax.enterprise.event.Event", GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));
    if (eventPsiClass != null) {
      // The created type has no type arguments, which lets getEventType test injection point types
      // such as Event<Foo> against plain Event.
      return psiFacade.getElementFactory().createType(eventPsiClass);
    }
    return null;
  }

  private static void annotateObserves(@NotNull final PsiParameter psiParameter,
                                       @NotNull final Collection<? super RelatedItemLineMarkerInfo> result,
                                       @NotNull final Module module) {
    addGotoFiresIcon(result, psiParameter, new NotNullLazyValue<Collection<? extends PsiElement>>() {
      @NotNull
      @Override
      protected Collection<PsiElement> compute() {
        // Call sites that are no longer valid are dropped when the popup is built.
        return ContainerUtil.mapNotNull(getFireEventPoints(psiParameter, module), firePoint -> firePoint.first.isValid() ? firePoint.first : null);
      }
    });
  }

  @NotNull
  private static Set<Pair<PsiElement, PsiType>> getFireEventPoints(@NotNull final PsiParameter psiParameter, @NotNull final Module module) {
    final GlobalSearchScope scope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module);
    // The Observes check comes first, so a parameter carrying both annotations is matched only
    // against fire calls; a parameter with neither gets an empty set.
    if (AnnotationUtil.isAnnotated(psiParameter, "javax.enterprise.event.Observes", 0)) {
      return getFireEventExpressions(psiParameter.getType(), module, scope);
    }
    else if (AnnotationUtil.isAnnotated(psiParameter, "javax.enterprise.event.ObservesAsync", 0)) {
      return getFireAsyncEventExpressions(psiParameter.getType(), module, scope);
    }
    return Collections.emptySet();
  }

  private static void annotateEvents(
      CdiInject event, @NotNull Collection<? super RelatedItemLineMarkerInfo> result, Module module,
      Set<CdiObserves> allObservesList) {

    // The marker is added only when at least one observer matches; it is placed on the injected
    // member's name.
    final Set<CdiObserves> observes = collectObserves(event, allObservesList, module);
    if (observes.size() > 0) {
      addGotoObservesIcon(result, event.getPsiElement(), new NotNullLazyValue<Collection<? extends PsiElement>>() {
        @NotNull
        @Override
        protected Collection<PsiParameter> compute() {
          return ContainerUtil.mapNotNull(observes, observe -> observe.getPsiElement());
        }
      });
    }
  }

  private static void addGotoObservesIcon(@NotNull Collection<? super RelatedItemLineMarkerInfo> result,
                                          PsiElement psiIdentifier, NotNullLazyValue<Collection<? extends PsiElement>> targets) {

    // Targets stay lazy, so observers are rendered only when the popup is opened.
    final NavigationGutterIconBuilder<PsiElement> builder =
        NavigationGutterIconBuilder.create(CdiCoreIcons.Gutter.GotoObserves)
            .setCellRenderer(psiParameterListRenderer)
            .setTargets(targets)
            .setPopupTitle(CdiBundle.message("gutter.choose.goto.observes"))
            .setTooltipText(CdiBundle.message("gutter.navigate.to.observes"));

    // Passing the member's name identifier keeps the marker on the name line rather than on the
    // whole declaration.
    result.add(builder.createLineMarkerInfo(getLeafElement(psiIdentifier)));
  }

  @NotNull
  private static PsiElement getLeafElement(@NotNull final PsiElement psiElement) {
    // Variables and methods map to their name identifier; anything else, or a member with no name
    // identifier, is returned unchanged, so an identifier passed in stays as is.
    PsiIdentifier nameIdentifier = null;
    if (psiElement instanceof PsiVariable) {
      nameIdentifier = ((PsiVariable)psiElement).getNameIdentifier();
    }
    else if (psiElement instanceof PsiMethod) {
      nameIdentifier = ((PsiMethod)psiElement).getNameIdentifier();
    }
    return nameIdentifier == null ? psiElement : nameIdentifier;
  }

  private static void addGotoFiresIcon(@NotNull Collection<? super RelatedItemLineMarkerInfo> result,
                                       PsiParameter psiParameter, NotNullLazyValue<Collection<? extends PsiElement>> targets) {

    final NavigationGutterIconBuilder<PsiElement> builder =
        NavigationGutterIconBuilder.create(CdiCoreIcons.Gutter.GotoFires)
            .setTargets(targets)
            .setPopupTitle(CdiBundle.message("gutter.choose.goto.fires"))
            .setTooltipText(CdiBundle.message("gutter.navigate.to.fires"))
            .setCellRenderer(getEventFirePointRenderer());

    result.add(builder.createLineMarkerInfo(getLeafElement(psiParameter)));
  }
  
  /**
   * The event type is the type argument of the injected Event; observers are kept when their
   * declared type accepts it and they pass the qualifier check. If no Event type can be found,
   * nothing matches.
   */
  private static Set<CdiObserves> collectObserves(CdiInject event, Set<CdiObserves> allObservesList, Module module) {
    final PsiType eventType = getEventType(event, getEventPsiType(module));
    if (eventType != null) {
      final PsiAnnotation[] eventQualifierAnnotations = event.getQualifierAnnotations();
      // Example: for @Inject Event<Foo>, an observer of Object or Foo passes the type test, while
      // one of an unrelated Baz does not.
      return allObservesList.stream().filter(observes -> {
                                              final PsiType type = observes.getType();
                                              return type != null && type.isAssignableFrom(eventType)
                                                     && isQualifiersAssignable(eventQualifierAnnotations, observes.getPsiElement());
                                             }).collect(Collectors.toSet());
    }
    return Collections.emptySet();
  }

  private static Set<CdiObserves> collectObserves(@Nullable final PsiType handledEventType,
                                                  @NotNull final Set<CdiObserves> allObservesList) {
    if(handledEventType != null) {
      // Type-only matching: for fire(new Bar()) with Bar extending Foo, observers of Foo and Bar
      // both match.
      return allObservesList.stream().filter(observes -> {
        final PsiType type = observes.getType();
        return type != null && type.isAssignableFrom(handledEventType);
      }).collect(Collectors.toSet());
    }
    return Collections.emptySet();
  }

  @Nullable
  private static PsiType getEventType(CdiInject<PsiMember> event, PsiClassType eventPsiType) {
    final List<InjectionPointDescriptor> injectionPoints = event.getInjectionPoints();
    // The first injection point that accepts plain Event is used, and its first type argument is
    // returned, so Event<Foo> yields Foo.
    for (InjectionPointDescriptor pair : injectionPoints) {
      final PsiType injectionPointType = pair.getType();
      if (injectionPointType != null && injectionPointType.isAssignableFrom(eventPsiType)) {
        return PsiUtil.substituteTypeParameter(injectionPointType, "javax.enterprise.event.Event", 0, false);
      }
    }
    return null;
  }

  private static boolean isQualifiersAssignable(PsiAnnotation[] qualifierAnnotation, PsiModifierListOwner candidate) {
    // The event's qualifier annotations are checked against the observer parameter via
    // CdiManager.hasAnnotated.
    return CdiManager.hasAnnotated(candidate, qualifierAnnotation);
  }

  @NotNull
  private static Set<Pair<PsiElement, PsiType>> searchAndCacheFireEventExpressions(@NotNull final PsiMethod fireEventMethod,
                                                                                   @NotNull final Module module,
                                                                                   @NotNull final SearchScope searchScope) {
    // One concurrent map per module is stored as a cached value that is dropped whenever the PSI
    // modification count changes, so each fire method is searched once per map. The map's factory
    // keeps the scope from the call that created it; every caller here passes the
    // module-with-dependencies-and-libraries scope.
    return CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> CachedValueProvider.Result.create(ConcurrentFactoryMap.<PsiMethod, Set<Pair<PsiElement, PsiType>>>createMap(method -> searchFireEventExpressions(method, searchScope)), PsiModificationTracker.MODIFICATION_COUNT)).get(fireEventMethod);
  }

  @NotNull
  private static Set<Pair<PsiElement, PsiType>> searchFireEventExpressions(@NotNull final PsiMethod fireEventMethod,
                                                                           @NotNull final SearchScope searchScope) {
    // A linked hash set removes duplicate call-site and type pairs while keeping search order.
    final Set<Pair<PsiElement, PsiType>> set = ContainerUtil.newLinkedHashSet();
    MethodReferencesSearch.search(fireEventMethod, searchScope, true).forEach(psiReference -> {
      // Each reference is mapped to its nearest enclosing call; a reference with no enclosing call
      // is skipped.
      final PsiMethodCallExpression methodCallExpression = PsiTreeUtil.getParentOfType(psiReference.getElement(), PsiMethodCallExpression.class);
      if (methodCallExpression != null) {
        final PsiExpression[] expressions = methodCallExpression.getArgumentList().getExpressions();
        // Calls with no arguments are skipped; the first argument's type may be null and is
        // filtered out later.
        if(expressions.length > 0) {
          final PsiExpression expression = expressions[0];
          set.add(Pair.create(methodCallExpression, expression.getType()));
        }
      }
      // Returning true keeps the search running over every reference.
      return true;
    });
    return set;
  }

  @NotNull
  private static Set<Pair<PsiElement, PsiType>> getFireEventExpressions(@NotNull final PsiType handledType, @NotNull final Module module, @NotNull final GlobalSearchScope scope) {
    return filter(getFireEventExpressions(FIRE_EVENT_METHOD, module, scope), handledType);
  }
  @NotNull
  private static Set<Pair<PsiElement, PsiType>> getFireAsyncEventExpressions(@NotNull final PsiType handledType, @NotNull final Module module, @NotNull final GlobalSearchScope scope) {
    return filter(getFireEventExpressions(FIRE_ASYNC_EVENT_METHOD, module, scope), handledType);
  }

  @NotNull
  private static Set<Pair<PsiElement, PsiType>> getFireEventExpressions(@NotNull final String methodName, @NotNull final Module module, @NotNull final GlobalSearchScope scope) {
    // Results from every overload with the given name are merged into one set.
    final Set<Pair<PsiElement, PsiType>> firePoints = ContainerUtil.newLinkedHashSet();
    for (PsiMethod fireEventMethod : getFireEventMethods(module, methodName)) {
      firePoints.addAll(searchAndCacheFireEventExpressions(fireEventMethod, module, scope));
    }
    return firePoints;
  }

  private static PsiMethod[] getFireEventMethods(@NotNull final Module module, @NotNull final String fireMethod) {
    final PsiClass eventClass = JavaPsiFacade.getInstance(module.getProject()).findClass("javax.enterprise.event.Event", GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));
    if (eventClass != null) {
      // False limits the lookup to methods declared in Event itself, excluding inherited ones.
      return eventClass.findMethodsByName(fireMethod, false);
    }
    return PsiMethod.EMPTY_ARRAY;
  }

  @NotNull
  private static Set<Pair<PsiElement, PsiType>> filter(@NotNull final Set<Pair<PsiElement, PsiType>> firePoints, @NotNull final PsiType eventType) {
    return firePoints.stream()
                     .filter(firePoint -> {
                       final PsiType firedEventType = firePoint.second;
                       // A call is kept when the observed type is the fired type or a supertype of
                       // it, so an observer of Object collects every fire point.
                       return firedEventType != null && eventType.isAssignableFrom(firedEventType);
                     })
                     .collect(Collectors.toSet());
  }

  @NotNull
  private static PsiElementListCellRenderer<PsiMethodCallExpression> getEventFirePointRenderer() {
    // A new renderer is built for each marker rather than shared like the observer renderer.
    return new PsiMethodCallExpressionCellRenderer();
  }
}
