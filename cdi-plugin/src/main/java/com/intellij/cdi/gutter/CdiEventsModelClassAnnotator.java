/*
 * Builds CDI gutter navigation markers that link observer method parameters to the places events
 * are fired, and link injected event sources and fire calls back to matching observers.
 * collectNavigationMarkers looks at the parent of each identifier and picks one of three paths. An
 * observer parameter gets an icon listing fire calls. An injected field or method gets an icon
 * listing observers. A fire or fireAsync call gets an icon listing observers. Observer lists are
 * filtered before the icon is built, while fire-call searches run lazily through NotNullLazyValue
 * and are cached per module until any PSI modification.
 */
package com.intellij.cdi.gutter;

import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.constants.CdiClassesConstants;
import com.intellij.cdi.jam.CdiJamModel;
import com.intellij.cdi.jam.events.CdiEventObserves;
import com.intellij.cdi.jam.events.CdiEventObservesAsync;
import com.intellij.cdi.jam.events.CdiObserves;
import com.intellij.cdi.jam.inject.CdiInject;
import com.intellij.cdi.manager.CdiManager;
import com.intellij.cdi.resources.CdiBundle;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder;
import com.intellij.ide.util.PsiElementListCellRenderer;
import com.intellij.jam.JamService;
import com.intellij.javaee.utils.JavaeeType;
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

import icons.JavaUltimateIcons;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiEventsModelClassAnnotator extends CdiBaseLineMarkerProvider {
    /**
     * Method names are first matched as plain text, before the more costly resolve into the event
     * class.
     */
    private static final String FIRE_EVENT_METHOD = "fire";
    private static final String FIRE_ASYNC_EVENT_METHOD = "fireAsync";
    /**
     * Both the jakarta and javax names of each annotation are listed, so a parameter in either
     * namespace gets a marker.
     */
    private static final List<String> OBSERVES_ANNOTATIONS = Arrays.asList(
            CdiAnnoConstants.OBSERVES_ANNOTATION.jakarta(),
            CdiAnnoConstants.OBSERVES_ANNOTATION.javax(),
            CdiAnnoConstants.OBSERVES_ASYNC_ANNOTATION.jakarta(),
            CdiAnnoConstants.OBSERVES_ASYNC_ANNOTATION.javax()
    );
    private static final PsiElementListCellRenderer<PsiParameter> psiParameterListRenderer = new PsiElementListCellRenderer<PsiParameter>() {
        @Override
        public String getElementText(PsiParameter element) {
            // Two parent steps lead from the parameter, through its parameter list, to the
            // declaring method.
            PsiMethod method = (PsiMethod) element.getParent().getParent();
            StringBuilder sb = new StringBuilder();
            sb.append(method.getName());
            sb.append("(");
            List<String> params = new ArrayList<>();
            for (PsiParameter psiParameter : method.getParameterList().getParameters()) {
                // The entry being rendered keeps its annotations and name, so the user can see
                // which parameter carries the observer annotation.
                if (psiParameter.equals(element)) {
                    params.add(element.getText());
                } else {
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
            // The container column shows only the file name, in parentheses.
            return "(" + element.getContainingFile().getName() + ")";
        }

        protected int getIconFlags() {
            return 0;
        }
    };

    /**
     * Only identifiers are handled, so each marker sits on a single leaf element rather than on a
     * whole declaration or expression.
     */
    @Override
    protected void collectNavigationMarkers(@NotNull PsiElement psiElement, @NotNull Module module, @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result) {
        if (psiElement instanceof PsiIdentifier) {
            PsiElement parent = psiElement.getParent();
            PsiClassType eventType;
            if (parent instanceof PsiParameter) {
                PsiParameter psiParameter = (PsiParameter) parent;
                // The parameter must carry one of the four observer annotations directly, with no
                // extra lookup flags.
                if (AnnotationUtil.isAnnotated(psiParameter, OBSERVES_ANNOTATIONS, 0)) {
                    annotateObserves(psiParameter, result, module);
                }
            } else if (parent instanceof PsiField || parent instanceof PsiMethod) {
                // If the event class cannot be found in the module's classpath, injected fields
                // and methods get no marker.
                eventType = getEventPsiType(module);
                if (eventType == null) {
                    return;
                }

                // The parent may be an injected field or an injected method, such as an
                // initializer. The semantic element is null when it is not an injection.
                CdiInject<?> cdiInject = SemService.getSemService(module.getProject()).getSemElement(CdiInject.INJECT_JAM_KEY, parent);
                // At least one injection point must accept the event type. Other injections, such
                // as a plain service field, are ignored.
                if (cdiInject != null && CdiInjectionUtils.getInjectionPointOfType(eventType, cdiInject).size() > 0) {
                    CdiJamModel model = CdiJamModel.getModel(module);
                    // The observer set is taken from the module's CDI model, so only observers
                    // known to that model can become targets.
                    annotateEvents(cdiInject, result, module, model.getObserves());
                }
            } else if (parent instanceof PsiReferenceExpression) {
                // A cheap name check runs before the enclosing call is looked up and resolved.
                String referenceName = ((PsiReferenceExpression) parent).getReferenceName();
                if (FIRE_EVENT_METHOD.equals(referenceName) || FIRE_ASYNC_EVENT_METHOD.equals(referenceName)) {
                    PsiMethodCallExpression methodCallExpression = PsiTreeUtil.getParentOfType(parent, PsiMethodCallExpression.class);
                    if (methodCallExpression != null && isFireEventEventExpression(methodCallExpression)) {
                        annotateFireEventExpression(methodCallExpression, result);
                    }
                }
            }

        }
    }

    /**
     * Resolves the call and accepts it only when the declaring class is the CDI event class or a
     * subclass of it. The class name's namespace is chosen from the resolved method's context.
     */
    public static boolean isFireEventEventExpression(@NotNull PsiMethodCallExpression methodCallExpression) {
        PsiReferenceExpression methodExpression = methodCallExpression.getMethodExpression();
        String referenceName = methodExpression.getReferenceName();
        if (FIRE_EVENT_METHOD.equals(referenceName) || FIRE_ASYNC_EVENT_METHOD.equals(referenceName)) {
            PsiElement element = methodExpression.resolve();
            if (element instanceof PsiMethod) {
                PsiClass containingClass = ((PsiMethod) element).getContainingClass();
                if (containingClass != null) {
                    return InheritanceUtil.isInheritor(containingClass, CdiClassesConstants.EVENT.fqn(element));
                }
            }
        }

        return false;
    }

    /**
     * Matching observers are computed right away, and the icon is added only when at least one
     * matches. The lazy value only turns them into parameters.
     */
    private static void annotateFireEventExpression(@NotNull PsiMethodCallExpression methodCallExpression, @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result) {
        Set<CdiObserves> observes = getObserves(methodCallExpression);
        if (observes.size() > 0) {
            PsiReferenceExpression expression = methodCallExpression.getMethodExpression();
            PsiElement referenceNameElement = expression.getReferenceNameElement();
            // The marker goes on the "fire" name token when one exists, otherwise on the whole
            // method expression.
            addGotoObservesIcon(result, referenceNameElement == null ? expression : referenceNameElement, new NotNullLazyValue<Collection<? extends PsiElement>>() {
                @NotNull
                @Override
                protected Collection<PsiParameter> compute() {
                    // Observers whose PSI element is null are dropped from the targets.
                    return ContainerUtil.mapNotNull(observes, (cdiObserves) -> cdiObserves.getPsiElement());
                }
            });
        }

    }

    @NotNull
    private static Set<CdiObserves> getObserves(@NotNull PsiMethodCallExpression methodCallExpression) {
        Module module = ModuleUtilCore.findModuleForPsiElement(methodCallExpression);
        if (module == null) {
            return Collections.emptySet();
        } else {
            Set<CdiObserves> allObservesList = CdiJamModel.getModel(module).getObserves();
            if (allObservesList.size() == 0) {
                return Collections.emptySet();
            } else {
                Set<CdiObserves> observes = getObserves(methodCallExpression, module, allObservesList);
                if (observes.size() == 0) {
                    return Collections.emptySet();
                } else {
                    // fireAsync keeps only asynchronous observers and fire keeps only synchronous
                    // ones. For example, a fireAsync call whose type matches both an @Observes and
                    // an @ObservesAsync parameter links only to the latter.
                    boolean isAsyncMethodCall = FIRE_ASYNC_EVENT_METHOD.equals(methodCallExpression.getMethodExpression().getReferenceName());
                    Set<CdiObserves> filtered;
                    if (isAsyncMethodCall) {
                        filtered = observes.stream().filter((async) -> {
                            return async instanceof CdiEventObservesAsync;
                        }).collect(Collectors.toSet());
                    } else {
                        filtered = observes.stream().filter((notAsync) -> {
                            return notAsync instanceof CdiEventObserves;
                        }).collect(Collectors.toSet());
                    }

                    return filtered;
                }
            }
        }
    }

    /**
     * When the call is made on an injected event field, observers are matched by that field's type
     * argument and qualifiers. Otherwise they are matched only by the static type of the first
     * argument.
     */
    private static Set<CdiObserves> getObserves(@NotNull PsiMethodCallExpression methodCallExpression, Module module, Set<? extends CdiObserves> allObservesList) {
        CdiInject<?> injectedEvent = getInjectedEvent(methodCallExpression);
        return injectedEvent == null ? collectObserves(getHandledEventType(methodCallExpression), allObservesList) : collectObserves(injectedEvent, allObservesList, module);
    }

    @Nullable
    private static CdiInject<?> getInjectedEvent(@NotNull PsiMethodCallExpression methodCallExpression) {
        PsiReferenceExpression methodExpression = methodCallExpression.getMethodExpression();
        PsiExpression qualifierExpression = methodExpression.getQualifierExpression();
        if (qualifierExpression == null) {
            return null;
        } else {
            if (qualifierExpression instanceof PsiReferenceExpression) {
                PsiElement resolve = ((PsiReferenceExpression) qualifierExpression).resolve();
                if (resolve instanceof PsiField) {
                    JamService jamService = JamService.getJamService(qualifierExpression.getProject());
                    return jamService.getJamElement(CdiInject.INJECT_JAM_KEY, resolve);
                }
            }

            return null;
        }
    }

    @Nullable
    private static PsiType getHandledEventType(@NotNull PsiMethodCallExpression expression) {
        PsiExpression[] expressions = expression.getArgumentList().getExpressions();
        return expressions.length > 0 ? expressions[0].getType() : null;
    }

    @Nullable
    private static PsiClassType getEventPsiType(@NotNull Module module) {
        JavaPsiFacade psiFacade = JavaPsiFacade.getInstance(module.getProject());
        PsiClass eventPsiClass = psiFacade.findClass(CdiClassesConstants.EVENT.fqn(module), GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));
        return eventPsiClass != null ? psiFacade.getElementFactory().createType(eventPsiClass) : null;
    }

    /**
     * Fire points are searched only when the popup is first computed. Elements that are no longer
     * valid are dropped from the targets.
     */
    private static void annotateObserves(@NotNull PsiParameter psiParameter, @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result, @NotNull Module module) {
        addGotoFiresIcon(result, psiParameter, new NotNullLazyValue<Collection<? extends PsiElement>>() {
            @NotNull
            @Override
            protected Collection<PsiElement> compute() {
                Set<Pair<PsiElement, PsiType>> firePoints = getFireEventPoints(psiParameter, module);
                return ContainerUtil.mapNotNull(firePoints, (firePoint) -> firePoint.first.isValid() ? firePoint.first : null);
            }
        });
    }

    @NotNull
    private static Set<Pair<PsiElement, PsiType>> getFireEventPoints(@NotNull PsiParameter psiParameter, @NotNull Module module) {
        JavaeeType javaeeType = JavaeeType.discover(module, CdiAnnoConstants.OBSERVES_ANNOTATION);
        GlobalSearchScope scope = GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module);
        if (AnnotationUtil.isAnnotated(psiParameter, CdiAnnoConstants.OBSERVES_ANNOTATION.fqn(javaeeType), 0)) {
            return getFireEventExpressions(psiParameter.getType(), module, scope);
        } else if (AnnotationUtil.isAnnotated(psiParameter, CdiAnnoConstants.OBSERVES_ASYNC_ANNOTATION.fqn(javaeeType), 0)) {
            return getFireAsyncEventExpressions(psiParameter.getType(), module, scope);
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Observers are filtered right away, so an injected event with no matching observer gets no
     * icon at all.
     */
    private static void annotateEvents(CdiInject<? extends PsiMember> event, @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result, Module module, Set<? extends CdiObserves> allObservesList) {
        Set<CdiObserves> observes = collectObserves(event, allObservesList, module);
        if (observes.size() > 0) {
            addGotoObservesIcon(result, event.getPsiElement(), new NotNullLazyValue<Collection<? extends PsiElement>>() {
                @NotNull
                @Override
                protected Collection<PsiParameter> compute() {
                    return ContainerUtil.mapNotNull(observes, (cdiObserves) -> cdiObserves.getPsiElement());
                }
            });
        }
    }

    /**
     * Listener icon, whose targets are observer parameters shown with the parameter renderer
     * above.
     */
    private static void addGotoObservesIcon(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result, PsiElement psiIdentifier, NotNullLazyValue<Collection<? extends PsiElement>> targets) {
        NavigationGutterIconBuilder<PsiElement> builder = NavigationGutterIconBuilder.create(JavaUltimateIcons.Cdi.Gutter.Listener).setCellRenderer(psiParameterListRenderer).setTargets(targets).setPopupTitle(CdiBundle.message("gutter.choose.goto.observes")).setTooltipText(CdiBundle.message("gutter.navigate.to.observes"));
        result.add(builder.createLineMarkerInfo(getLeafElement(psiIdentifier)));
    }

    @NotNull
    private static PsiElement getLeafElement(@NotNull PsiElement psiElement) {
        PsiIdentifier nameIdentifier = null;
        if (psiElement instanceof PsiVariable) {
            nameIdentifier = ((PsiVariable) psiElement).getNameIdentifier();
        } else if (psiElement instanceof PsiMethod) {
            nameIdentifier = ((PsiMethod) psiElement).getNameIdentifier();
        }

        return nameIdentifier == null ? psiElement : nameIdentifier;
    }

    /**
     * Publisher icon, whose targets are fire call expressions shown with the call-expression
     * renderer.
     */
    private static void addGotoFiresIcon(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result, PsiParameter psiParameter, NotNullLazyValue<Collection<? extends PsiElement>> targets) {
        NavigationGutterIconBuilder<PsiElement> builder = NavigationGutterIconBuilder.create(JavaUltimateIcons.Cdi.Gutter.Publisher).setTargets(targets).setPopupTitle(CdiBundle.message("gutter.choose.goto.fires")).setTooltipText(CdiBundle.message("gutter.navigate.to.fires")).setCellRenderer(getEventFirePointRenderer());
        result.add(builder.createLineMarkerInfo(getLeafElement(psiParameter)));
    }

    private static Set<CdiObserves> collectObserves(CdiInject<? extends PsiMember> event, Set<? extends CdiObserves> allObservesList, Module module) {
        PsiType eventType = getEventType(event, getEventPsiType(module));
        if (eventType != null) {
            PsiAnnotation[] eventQualifierAnnotations = event.getQualifierAnnotations();
            return allObservesList.stream().filter((observes) -> {
                PsiType type = observes.getType();
                return type != null && type.isAssignableFrom(eventType) && isQualifiersAssignable(eventQualifierAnnotations, observes.getPsiElement());
            }).collect(Collectors.toSet());
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Matches by type alone and ignores qualifiers, because a call without an injected field gives
     * no qualifier annotations.
     */
    private static Set<CdiObserves> collectObserves(@Nullable PsiType handledEventType, @NotNull Set<? extends CdiObserves> allObservesList) {
        if (handledEventType != null) {
            return allObservesList.stream().filter((observes) -> {
                PsiType type = observes.getType();
                return type != null && type.isAssignableFrom(handledEventType);
            }).collect(Collectors.toSet());
        } else {
            return Collections.emptySet();
        }
    }

    /**
     * Returns the type argument of the first injection point that accepts the event type.
     */
    @Nullable
    private static PsiType getEventType(CdiInject<? extends PsiMember> event, PsiClassType eventPsiType) {
        // The class name's namespace follows the injected element's context, so the type argument
        // is read from the matching event class.
        String eventClassName = CdiClassesConstants.EVENT.fqn(event.getPsiElement());
        for (InjectionPointDescriptor pair : event.getInjectionPoints()) {
            PsiType injectionPointType = pair.getType();
            // For example, a field of type Event<Apple> is assignable from the raw event type, and
            // substituting type parameter 0 yields Apple.
            if (injectionPointType != null && injectionPointType.isAssignableFrom(eventPsiType)) {
                return PsiUtil.substituteTypeParameter(injectionPointType, eventClassName, 0, false);
            }
        }

        return null;
    }

    private static boolean isQualifiersAssignable(PsiAnnotation[] qualifierAnnotation, PsiModifierListOwner candidate) {
        // Qualifier matching is delegated to CdiManager, using the module of the observer's
        // element.
        return CdiManager.hasAnnotated(candidate, qualifierAnnotation, ModuleUtilCore.findModuleForPsiElement(candidate));
    }

    @NotNull
    private static Set<Pair<PsiElement, PsiType>> searchAndCacheFireEventExpressions(@NotNull PsiMethod fireEventMethod, @NotNull Module module, @NotNull SearchScope searchScope) {
        Map<PsiMethod, Set<Pair<PsiElement, PsiType>>> cachedValue = CachedValuesManager.getManager(module.getProject()).getCachedValue(module, () -> {
            Map<PsiMethod, Set<Pair<PsiElement, PsiType>>> allExpressions = ConcurrentFactoryMap.createMap(method -> searchFireEventExpressions(method, searchScope));
            return CachedValueProvider.Result.create(allExpressions, new Object[]{PsiModificationTracker.MODIFICATION_COUNT});
        });

        return cachedValue.get(fireEventMethod);
    }

    @NotNull
    private static Set<Pair<PsiElement, PsiType>> searchFireEventExpressions(@NotNull PsiMethod fireEventMethod, @NotNull SearchScope searchScope) {
        // A LinkedHashSet drops duplicates while keeping results in search order.
        Set<Pair<PsiElement, PsiType>> set = new LinkedHashSet<>();
        MethodReferencesSearch.search(fireEventMethod, searchScope, true).forEach((PsiReference reference) -> {
            // Each reference is turned into its enclosing call. The call is paired with the static
            // type of its first argument, and calls without arguments are skipped.
            PsiMethodCallExpression methodCallExpression = PsiTreeUtil.getParentOfType(reference.getElement(), PsiMethodCallExpression.class);
            if (methodCallExpression != null) {
                PsiExpression[] expressions = methodCallExpression.getArgumentList().getExpressions();
                if (expressions.length > 0) {
                    PsiExpression expression = expressions[0];
                    set.add(Pair.create(methodCallExpression, expression.getType()));
                }
            }

            // Returning true lets the search continue through every reference.
            return true;
        });

        return set;
    }

    @NotNull
    private static Set<Pair<PsiElement, PsiType>> getFireEventExpressions(@NotNull PsiType handledType, @NotNull Module module, @NotNull GlobalSearchScope scope) {
        return filter(getFireEventExpressions(FIRE_EVENT_METHOD, module, scope), handledType);
    }

    @NotNull
    private static Set<Pair<PsiElement, PsiType>> getFireAsyncEventExpressions(@NotNull PsiType handledType, @NotNull Module module, @NotNull GlobalSearchScope scope) {
        return filter(getFireEventExpressions(FIRE_ASYNC_EVENT_METHOD, module, scope), handledType);
    }

    @NotNull
    private static Set<Pair<PsiElement, PsiType>> getFireEventExpressions(@NotNull String methodName, @NotNull Module module, @NotNull GlobalSearchScope scope) {
        Set<Pair<PsiElement, PsiType>> firePoints = new LinkedHashSet<>();
        PsiMethod[] fireEventMethods = getFireEventMethods(module, methodName);
        for (PsiMethod fireEventMethod : fireEventMethods) {
            firePoints.addAll(searchAndCacheFireEventExpressions(fireEventMethod, module, scope));
        }

        return firePoints;
    }

    private static PsiMethod[] getFireEventMethods(@NotNull Module module, @NotNull String fireMethod) {
        JavaPsiFacade psiFacade = JavaPsiFacade.getInstance(module.getProject());
        PsiClass eventClass = psiFacade.findClass(CdiClassesConstants.EVENT.fqn(module), GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));
        // Only methods declared in the event class itself are taken. An empty array is returned
        // when the class is missing.
        return eventClass != null ? eventClass.findMethodsByName(fireMethod, false) : PsiMethod.EMPTY_ARRAY;
    }

    @NotNull
    private static Set<Pair<PsiElement, PsiType>> filter(@NotNull Set<? extends Pair<PsiElement, PsiType>> firePoints, @NotNull PsiType eventType) {
        return firePoints.stream().filter((firePoint) -> {
            PsiType firedEventType = firePoint.second;
            return firedEventType != null && eventType.isAssignableFrom(firedEventType);
        }).collect(Collectors.toSet());
    }

    @NotNull
    private static PsiElementListCellRenderer<PsiMethodCallExpression> getEventFirePointRenderer() {
        return new PsiMethodCallExpressionCellRenderer();
    }

}
