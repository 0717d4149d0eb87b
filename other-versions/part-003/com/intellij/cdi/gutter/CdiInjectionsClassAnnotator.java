/*
 * Builds CDI gutter markers on Java name identifiers in two directions. An injection point,
 * meaning a field or parameter, gets an icon that leads to the beans that satisfy it. A bean
 * source gets an icon that leads to the module's injection points that would receive its type;
 * bean sources are an injectable class, a field or method annotated as a producer, or an addBean
 * call resolved into a subclass of the AfterBeanDiscovery constant type. collectNavigationMarkers
 * dispatches on the identifier's parent. Injected markers go through getInjectionPoint and
 * getInjectedBeans, while outjected markers go through addOutjectedGutter, which filters
 * candidates by qualifiers and default-bean overriding. Bean targets are resolved lazily, only
 * when the popup is opened.
 */
package com.intellij.cdi.gutter;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.CdiCustomizationManager;
import com.intellij.cdi.beans.CdiExtensionBeanDescriptor;
import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.constants.CdiAnnoConstants;
import com.intellij.cdi.constants.CdiClassesConstants;
import com.intellij.cdi.manager.CdiManager;
import com.intellij.cdi.resources.CdiBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiType;
import com.intellij.psi.presentation.java.SymbolPresentationUtil;
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import icons.JavaUltimateIcons;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiInjectionsClassAnnotator extends CdiBaseLineMarkerProvider {

  /**
   * Both renderers are static, so every marker this provider creates uses the same two instances.
   */
  private static final InjectedBeansCellRenderer myInjectedBeansRenderer = new InjectedBeansCellRenderer();
  private static final CdiInjectionPointOwnerCellRenderer myInjectionPointsRenderer = new CdiInjectionPointOwnerCellRenderer();

  @Override
  protected void collectNavigationMarkers(@NotNull PsiElement psiElement, @NotNull Module module, @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result) {
    // Only identifiers are handled, so each marker is anchored to a single leaf token and the
    // declaration is reached through its parent rather than matched as a whole element.
    if (!(psiElement instanceof PsiIdentifier)) return;
    PsiElement parent = psiElement.getParent();
    // A parameter can only receive an injected-beans icon here; producer checks run only for
    // fields and methods.
    if (parent instanceof PsiParameter) {
      addInjectedGutterIconIfNeeded(result, module, parent);
    }
    else if (parent instanceof PsiField) {
      annotatePsiField(module, result, (PsiField) parent);
    }
    else if (parent instanceof PsiMethod) {
      annotatePsiMethod(result, module, (PsiMethod) parent);
    }
    else if (parent instanceof PsiClass) {
      annotatePsiClass(module, result, (PsiClass) parent);
    }
    else if (parent instanceof PsiReferenceExpression && "addBean".equals(((PsiReferenceExpression)parent).getReferenceName())){
      PsiMethodCallExpression methodCallExpression = PsiTreeUtil.getParentOfType(parent, PsiMethodCallExpression.class);
      if(methodCallExpression != null && isAddBeanExpression(methodCallExpression)){
        annotateAddBeanExpression(methodCallExpression, module, result);
      }
    }
  }

  private static void annotateAddBeanExpression(@NotNull PsiMethodCallExpression methodCallExpression, @NotNull Module module, @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result) {
    // The bean type is taken from the extension descriptor built for this call; if the type is
    // null, no marker is added.
    PsiType psiType = CdiExtensionBeanDescriptor.create(methodCallExpression).getType();
    if(psiType != null){
      PsiElement referenceNameElement = methodCallExpression.getMethodExpression().getReferenceNameElement();
      // The icon sits on the addBean name token when one exists, and otherwise falls back to the
      // whole call expression.
      addOutjectedGutter(result, module, referenceNameElement != null ? referenceNameElement : methodCallExpression, psiType);  
    }
  }

  private static void annotatePsiClass(@NotNull Module module, @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result, PsiClass psiClass) {
    // Only classes that CdiInjectionUtils accepts as injectable beans are offered as sources, with
    // the class's own type as the bean type.
    if (CdiInjectionUtils.canBeInjected(psiClass, module)) {
      PsiClassType psiClassType = JavaPsiFacade.getInstance(module.getProject()).getElementFactory().createType(psiClass);
      addOutjectedGutter(result, module, psiClass, psiClassType);
    }
  }

  private static void annotatePsiMethod(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result, @NotNull Module module, PsiMethod psiMethod) {
    if (isProducer(psiMethod)) {
      // The return type is null for constructors; addOutjectedGutter then returns without adding
      // anything.
      addOutjectedGutter(result, module, psiMethod, psiMethod.getReturnType());
    }
  }

  private static void annotatePsiField(@NotNull Module module, @NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result, @NotNull PsiField psiField) {
    // A field can be both an injection point and a producer, so it may receive both icons, the
    // injected one first.
    addInjectedGutterIconIfNeeded(result, module, psiField);
    if(isProducer(psiField)) {
      addOutjectedGutter(result, module, psiField, psiField.getType());
    }
  }

  private static boolean isProducer(PsiModifierListOwner parent) {
    // With CHECK_HIERARCHY, the producer annotation also counts when it sits on an overridden
    // super member, not only on this declaration.
    if (CdiAnnoConstants.PRODUCES_ANNOTATION.isAnnotated(parent, AnnotationUtil.CHECK_HIERARCHY)) return true;
    return false;
  }

  private static void addInjectedGutterIconIfNeeded(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result, @NotNull Module module, PsiElement parent) {
    InjectionPointDescriptor ip = getInjectionPoint(parent, module);
    if (ip != null) {
      addInjectedGutterIcon(result, ip);
    }
  }

  private static @Nullable InjectionPointDescriptor getInjectionPoint(@NotNull PsiElement psiElement, @NotNull Module module) {
    PsiClass psiClass = PsiTreeUtil.getParentOfType(psiElement, PsiClass.class);
    // Classes without CDI annotations are skipped entirely. Otherwise the class's injection points
    // are scanned, and the first one whose owner equals the given element wins.
    if (psiClass != null && CdiCommonUtils.isClassContainsCdiAnnotations(psiClass, module)) {
      for (InjectionPointDescriptor ip : CdiInjectionUtils.getInjectionPoints(psiClass)) {
        if (ip.getOwner().equals(psiElement)) {
          return ip;
        }
      }
    }
    return null;
  }

  public static boolean isAddBeanExpression(@NotNull PsiMethodCallExpression methodCallExpression) {
    final PsiReferenceExpression methodExpression = methodCallExpression.getMethodExpression();

    final String referenceName = methodExpression.getReferenceName();
    if ("addBean".equals(referenceName)) {
      // Resolving is needed because any unrelated method named addBean would pass the name check
      // alone.
      final PsiElement element = methodExpression.resolve();
      if (element instanceof PsiMethod) {
        final PsiClass containingClass = ((PsiMethod)element).getContainingClass();
        // A call that does not resolve, or resolves to a method with no containing class, is
        // rejected.
        return containingClass != null && InheritanceUtil.isInheritor(containingClass, CdiClassesConstants.AFTER_BEAN_DISCOVERY.fqn(element));
      }
    }
    return false;
  }

  private static void addOutjectedGutter(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result, @NotNull Module module,
                                         @Nullable PsiElement psiMember, @Nullable PsiType type) {
    if(psiMember != null && type != null) {
      // All injection points of the module are gathered and then narrowed to those matching the
      // bean type; this module-wide lookup runs again on every call.
      Set<InjectionPointDescriptor> outjectedPoints = CdiInjectionUtils.getInjectionPoints(type, CdiInjectionUtils.getInjectionPoints(module));
      if (outjectedPoints.size() > 0) {
        // Qualifiers come only from members that carry a modifier list. A source that is not a
        // modifier-list owner, such as a bare call expression, uses an empty qualifier array.
        PsiAnnotation[] bindingAnnotations = (psiMember instanceof  PsiModifierListOwner)
                ?CdiCommonUtils.getQualifierAnnotations(((PsiModifierListOwner) psiMember))
                : PsiAnnotation.EMPTY_ARRAY;

        // When a default bean is overridden by a non-default one, the default bean gets no
        // outjected icon at all.
        if(isDefaultOverriddenBean(module, psiMember, outjectedPoints, bindingAnnotations)){
          return;
        }

        Set<InjectionPointDescriptor> boundOutjectedPoints = new HashSet<>();
        for (InjectionPointDescriptor point : outjectedPoints) {
          PsiType pointType = point.getType();
          // Points declared as java.lang.Object are dropped, so a producer of String does not list
          // an Object-typed point. A point is also kept only if its owner carries the source's
          // qualifier annotations.
          if(!isJavaLangObject(pointType) && CdiManager.hasAnnotated(point.getOwner(), bindingAnnotations)){
            boundOutjectedPoints.add(point);
          }
        }

        if(boundOutjectedPoints.size() > 0) {
          addOutjectedGutterIcon(result, boundOutjectedPoints, psiMember);
        }
      }
    }
  }

  private static boolean isDefaultOverriddenBean(@NotNull Module module, @NotNull PsiElement psiMember, Set<InjectionPointDescriptor> outjectedPoints, PsiAnnotation[] bindingAnnotations) {
    if(psiMember instanceof  PsiModifierListOwner){
      if(CdiCustomizationManager.hasDefaultBeanAnnotation((PsiModifierListOwner) psiMember)){
        // map2SetNotNull drops points whose type is not a class type or does not resolve, so
        // primitive and array points do not count toward the single-class test below.
        Set<PsiClass> injectingTypes = ContainerUtil.map2SetNotNull(outjectedPoints, injectionPoint -> {
          PsiType pType = injectionPoint.getType();
          if (pType instanceof PsiClassType) {
            return ((PsiClassType)pType).resolve();
          }
          return null;
        });

        // Suppression is considered only when all remaining points resolve to one class. For
        // example, points typed Foo, Foo and Bar give a set of two classes, and the icon is kept.
        if(injectingTypes.size() == 1){
          PsiClass injectionClass = injectingTypes.iterator().next();
          Set<CdiBeanDescriptor<?>> descriptors = CdiManager.resolveBeanByClass(module, injectionClass, bindingAnnotations);
          // Beans are resolved for that class with the source's qualifiers; any non-default match
          // means this default bean is overridden.
          if (descriptors.stream().anyMatch(descriptor -> !descriptor.isDefault())){
            return true;
          }
        }
      }
    }
    return false;
  }

  private static boolean isJavaLangObject(PsiType pointType) {
    if(pointType instanceof PsiClassType){
      PsiClass resolve = ((PsiClassType) pointType).resolve();
      return resolve != null && "java.lang.Object".equals(resolve.getQualifiedName());
    }
    return false;
  }

  private static void addInjectedGutterIcon(@NotNull Collection<? super RelatedItemLineMarkerInfo<?>> result, @NotNull InjectionPointDescriptor ip) {
    addInjectedGutterIcon(result, CdiInjectionUtils.getInjectedBeans(ip), ip.getOwner());
  }

  private static void addInjectedGutterIcon(Collection<? super RelatedItemLineMarkerInfo<?>> result, Collection<CdiBeanDescriptor<?>> beanDescriptors, PsiModifierListOwner owner) {
    // A null or empty bean collection produces no marker, so unsatisfied injection points show
    // nothing.
    if (beanDescriptors != null && beanDescriptors.size() > 0) {
      addInjectedBeanGutterIcon(result, owner, getTargets(beanDescriptors));
    }
  }

  @NotNull
  private static NotNullLazyValue<Collection<? extends PsiElement>> getTargets(Collection<CdiBeanDescriptor<?>> beanDescriptors) {
    // The lazy value defers calling getIdentifyingElement on each bean until the targets are
    // requested; beans with no identifying element are left out by mapNotNull.
    return new NotNullLazyValue<Collection<? extends PsiElement>>() {
      @NotNull
      @Override
      protected Collection<PsiElement> compute() {
        // The raw List lets the result of mapNotNull be returned as the declared Collection of
        // PsiElement without a cast.
        List list = ContainerUtil.mapNotNull(beanDescriptors, CdiBeanDescriptor::getIdentifyingElement);
        return list;
      }
    };
  }

  private static void addOutjectedGutterIcon(Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                             Set<InjectionPointDescriptor> ips,
                                             @NotNull PsiElement member) {
    // The owners of the matching injection points, which are fields, parameters and so on, become
    // the navigation targets.
    List<PsiModifierListOwner> members = ContainerUtil.map(ips, InjectionPointDescriptor::getOwner);

    NavigationGutterIconBuilder<PsiElement> builder =
      NavigationGutterIconBuilder.create(JavaUltimateIcons.Cdi.Gutter.ShowAutowiredCandidates).
        setTargets(members).
        setPopupTitle(CdiBundle.message("gutter.choose.injected.point")).
        setCellRenderer(myInjectionPointsRenderer).
        setTooltipText(CdiBundle.message("gutter.navigate.to.injection.point"));

    // The icon goes on the member's name identifier. It falls back to the member itself when the
    // member is not a name-identifier owner, as with the addBean name token, or when it has no
    // identifier.
    PsiElement element = (member instanceof PsiNameIdentifierOwner) ? ((PsiNameIdentifierOwner) member).getNameIdentifier() : member;
    result.add(builder.createLineMarkerInfo(element != null ? element : member));
  }

  private static void addInjectedBeanGutterIcon(Collection<? super RelatedItemLineMarkerInfo<?>> result,
                                                PsiModifierListOwner psiIdentifier,
                                                NotNullLazyValue<Collection<? extends PsiElement>> targets) {

    NavigationGutterIconBuilder<PsiElement> builder =
      NavigationGutterIconBuilder.create(JavaUltimateIcons.Cdi.Gutter.ShowAutowiredDependencies).
        setTargets(targets).
        setPopupTitle(CdiBundle.message("gutter.choose.bean")).
        setTooltipText(CdiBundle.message("gutter.navigate.method.injections")).
        setCellRenderer(myInjectedBeansRenderer);
    // Unlike the outjected icon, there is no fallback here: an owner without a name identifier
    // gets no injected-beans marker.
    PsiElement identifier = getIdentifyingElement(psiIdentifier);
    if (identifier != null) {
      result.add(builder.createLineMarkerInfo(identifier));
    }
  }

  private static PsiElement getIdentifyingElement(@NotNull PsiModifierListOwner psiIdentifier) {
    if (psiIdentifier instanceof PsiNameIdentifierOwner) {
      return ((PsiNameIdentifierOwner) psiIdentifier).getNameIdentifier();
    }
    return null;
  }

  @Nullable
  @Override
  public String getName() {
    return CdiBundle.message("gutter.injection.points");
  }

  @Override
  public String getId() {
    return "CdiInjectionsClassAnnotator";
  }

  @Nullable
  @Override
  public Icon getIcon() {
    return JavaUltimateIcons.Cdi.Bean;
  }

  /**
   * Bean targets can include method call expressions. These take their text and container text
   * from PsiMethodCallExpressionCellRenderer and show the method-reference icon; every other
   * element uses the default rendering.
   */
  private static class InjectedBeansCellRenderer extends DefaultPsiElementCellRenderer {

    @Override
    public String getElementText(PsiElement element) {
      if (element instanceof PsiMethodCallExpression) {
        return PsiMethodCallExpressionCellRenderer.elementText((PsiMethodCallExpression) element);
      }
      return super.getElementText(element);
    }

    @Override
    @Nullable
    public String getContainerText(PsiElement element, String name) {
      if (element instanceof PsiMethodCallExpression) {
        return PsiMethodCallExpressionCellRenderer.containerText((PsiMethodCallExpression) element);
      }
      return super.getContainerText(element, name);
    }

    @Override
    protected Icon getIcon(PsiElement element) {
      if (element instanceof PsiMethodCallExpression) {
        return AllIcons.Nodes.MethodReference;
      }
      return super.getIcon(element);
    }
  }

  public static class CdiInjectionPointOwnerCellRenderer extends DefaultPsiElementCellRenderer {
    @Override
    public String getContainerText(PsiElement element, String name) {
      return containerText(element);
    }

    @Nullable
    public static String containerText(@NotNull PsiElement element) {
      // A parameter's container is shown as its enclosing method, in the form "(" + class text +
      // "." + method text + ")". For example, a parameter of init in Service shows the presentable
      // texts of Service and init joined by a dot.
      if (element instanceof PsiParameter) {
        final PsiMethod psiMethod = PsiTreeUtil.getParentOfType(element, PsiMethod.class);
        if (psiMethod != null) {
          String methodText = getMethodText(psiMethod);
          if (methodText != null) {
            return "(" + methodText + ")";
          }
        }
      }
      // Reached for non-parameter elements, and also for parameters whose method is missing or has
      // no containing class, since getMethodText returns null in that case.
      return SymbolPresentationUtil.getSymbolContainerText(element);
    }

    @Nullable
    private static String getMethodText(@NotNull PsiMethod psiMethod) {
      PsiClass containingClass = psiMethod.getContainingClass();
      StringBuilder sb = new StringBuilder();
      if (containingClass != null) {
        sb.append(SymbolPresentationUtil.getSymbolPresentableText(containingClass)).append(".");
        sb.append(SymbolPresentationUtil.getSymbolPresentableText(psiMethod));
        return sb.toString();      
      }
      return null;
    }

    @Override
    protected int getIconFlags() {
      // Only the visibility flag is requested for the icons of injection-point entries.
      return Iconable.ICON_FLAG_VISIBILITY;
    }
  }
}
