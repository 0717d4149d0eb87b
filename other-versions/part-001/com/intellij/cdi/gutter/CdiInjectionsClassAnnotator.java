/*
 * Adds CDI navigation icons to the editor gutter for Java code. The provider takes a batch of PSI
 * elements and resolves the module from the first one. If CDI is installed there, it dispatches
 * each identifier on its parent's kind. Parameters and fields that are injection points get a bean
 * icon that leads to the beans which can satisfy them. Producer fields and methods, injectable
 * classes and `addBean` calls on `AfterBeanDiscovery` get an inject icon that leads to matching
 * injection points. Bean targets are resolved lazily, and two shared static renderers format the
 * popup entries.
 */
package com.intellij.cdi.gutter;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.CdiExtensionBeanDescriptor;
import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.manager.CdiManager;
import com.intellij.cdi.resources.CdiBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.codeInsight.AnnotationUtil;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.codeInsight.navigation.NavigationGutterIconBuilder;
import com.intellij.icons.AllIcons;
import com.intellij.ide.util.DefaultPsiElementCellRenderer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiClassType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiIdentifier;
import com.intellij.psi.PsiJavaCodeReferenceElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.PsiNameIdentifierOwner;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiType;
import com.intellij.psi.presentation.java.SymbolPresentationUtil;
import com.intellij.psi.util.InheritanceUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.hash.HashSet;

import icons.CdiCoreIcons;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiInjectionsClassAnnotator extends RelatedItemLineMarkerProvider {
  /**
   * Shared by every marker this provider builds: the first renders bean targets, the second
   * renders injection point owners.
   */
  private static final InjectedBeansCellRenderer myInjectedBeansRenderer = new InjectedBeansCellRenderer();
  private static final CdiInjectionPointOwnerCellRenderer myInjectionPointsRenderer = new CdiInjectionPointOwnerCellRenderer();

  /**
   * The module comes only from the first element and is reused for the whole batch. An empty list
   * produces no markers.
   */
  public void collectNavigationMarkers(@NotNull List<PsiElement> elements,
                                       @NotNull Collection<? super RelatedItemLineMarkerInfo> result,
                                       boolean forNavigation) {
    PsiElement psiElement = ContainerUtil.getFirstItem(elements);
    if (psiElement == null) return;
    final Module module = ModuleUtilCore.findModuleForPsiElement(psiElement);
    if (!CdiCommonUtils.isCdiInstalled(module)) return;
    for (PsiElement element : elements) {
      collectNavigationMarkers(element, module, result);
    }

  }

  /**
   * Only identifiers are handled, so each declaration is visited once, through its name
   * identifier. The identifier's parent decides which marker kind applies. Parameters can only be
   * injection points, while fields can be both injection points and producers.
   */
  protected static void collectNavigationMarkers(@NotNull PsiElement psiElement, @NotNull Module module, @NotNull Collection<? super RelatedItemLineMarkerInfo> result) {
    if (!(psiElement instanceof PsiIdentifier)) return;

    PsiElement parent = psiElement.getParent();
    if (parent instanceof PsiParameter) {
      addInjectedGutterIconIfNeeded(result, module, parent);
    }
    else if (parent instanceof PsiField) {
      annotatePsiField(module, result, (PsiField)parent);
    }
    else if (parent instanceof PsiMethod) {
      annotatePsiMethod(result, module, (PsiMethod)parent);
    }
    else if (parent instanceof PsiClass) {
      annotatePsiClass(module, result, (PsiClass)parent);
    }
    else if (parent instanceof PsiReferenceExpression &&
             "addBean".equals(((PsiReferenceExpression)parent).getReferenceName())) {
      final PsiElement element = PsiTreeUtil.getParentOfType(parent, PsiMethodCallExpression.class);
      if (element != null) {
        final PsiMethodCallExpression expression = (PsiMethodCallExpression)element;
        if (isAddBeanExpression(expression)) {
          annotateAddBeanExpression(expression, module, result);
        }
      }
    }
  }

  /**
   * The bean type comes from the extension descriptor built from the call; when it is null, no
   * marker is added. The icon sits on the `addBean` name element, or on the whole call if there is
   * no name element.
   */
  private static void annotateAddBeanExpression(@NotNull PsiMethodCallExpression methodCallExpression, @NotNull Module module,
                                                @NotNull Collection<? super RelatedItemLineMarkerInfo> result) {
    final CdiExtensionBeanDescriptor descriptor = CdiExtensionBeanDescriptor.create(methodCallExpression);
    final PsiType psiType = descriptor.getType();
    if (psiType != null) {
      PsiElement referenceNameElement = methodCallExpression.getMethodExpression().getReferenceNameElement();
      addOutjectedGutter(result, module, referenceNameElement == null ? methodCallExpression : referenceNameElement, psiType);
    }
  }

  /**
   * The class's own type, built by the element factory, is matched against the module's injection
   * points.
   */
  private static void annotatePsiClass(@NotNull Module module, @NotNull Collection<? super RelatedItemLineMarkerInfo> result, PsiClass psiClass) {
    if (CdiInjectionUtils.canBeInjected(psiClass, module)) {
      final PsiClassType psiClassType =
        JavaPsiFacade.getInstance(module.getProject()).getElementFactory().createType(psiClass);
      addOutjectedGutter(result, module, psiClass, psiClassType);
    }
  }

  /**
   * A producer method offers its return type; a null return type makes addOutjectedGutter return
   * without a marker.
   */
  private static void annotatePsiMethod(@NotNull Collection<? super RelatedItemLineMarkerInfo> result, @NotNull Module module, PsiMethod psiMethod) {
    if (isProducer(psiMethod)) {
      addOutjectedGutter(result, module, psiMethod, psiMethod.getReturnType());
    }
  }

  /**
   * A field can be both an injection point and a producer, so both checks run, and the field can
   * receive two gutter icons.
   */
  private static void annotatePsiField(@NotNull Module module, @NotNull Collection<? super RelatedItemLineMarkerInfo> result, @NotNull PsiField psiField) {
    addInjectedGutterIconIfNeeded(result, module, psiField);
    if (isProducer(psiField)) {
      addOutjectedGutter(result, module, psiField, psiField.getType());
    }
  }

  private static boolean isProducer(PsiModifierListOwner parent) {
    if (AnnotationUtil.isAnnotated(parent, "javax.enterprise.inject.Produces", AnnotationUtil.CHECK_HIERARCHY)) {
      return true;
    }
    return false;
  }

  private static void addInjectedGutterIconIfNeeded(@NotNull Collection<? super RelatedItemLineMarkerInfo> result,
                                                    @NotNull Module module,
                                                    PsiElement parent) {
    InjectionPointDescriptor ip = getInjectionPoint(parent, module);
    if (ip != null) {
      addInjectedGutterIcon(result, ip);
    }
  }

  /**
   * Scans every injection point of the enclosing class for the one whose owner is exactly this
   * element. Returns null when there is no enclosing class, the class carries no CDI annotations,
   * or nothing matches.
   */
  @Nullable
  private static InjectionPointDescriptor getInjectionPoint(@NotNull PsiElement psiElement, @NotNull Module module) {
    final PsiClass psiClass = PsiTreeUtil.getParentOfType(psiElement, PsiClass.class);
    if (psiClass != null && CdiCommonUtils.isClassContainsCdiAnnotations(psiClass, module)) {
      for (InjectionPointDescriptor ip : CdiInjectionUtils.getInjectionPoints(psiClass)) {
        if (ip.getOwner().equals(psiElement)) return ip;
      }
    }
    return null;
  }

  /**
   * True only when the call is named `addBean` and resolves to a method declared in a class
   * inheriting `AfterBeanDiscovery`. Unresolved calls and other methods with that name give false.
   */
  public static boolean isAddBeanExpression(@NotNull PsiMethodCallExpression methodCallExpression) {
    final PsiReferenceExpression methodExpression = methodCallExpression.getMethodExpression();
    final String referenceName = methodExpression.getReferenceName();
    if ("addBean".equals(referenceName)) {
      final PsiElement element = methodExpression.resolve();
      if (element instanceof PsiMethod) {
        PsiClass containingClass = ((PsiMethod)element).getContainingClass();
        return containingClass != null && InheritanceUtil.isInheritor(containingClass, "javax.enterprise.inject.spi.AfterBeanDiscovery");
      }
    }
    return false;
  }

  /**
   * Collects every injection point in the module, then narrows them to those that accept the given
   * type. Finally it keeps only the points whose owners CdiManager.hasAnnotated accepts against
   * the member's qualifier annotations. Members without a modifier list, such as the `addBean`
   * name element, pass an empty qualifier array.
   */
  private static void addOutjectedGutter(@NotNull Collection<? super RelatedItemLineMarkerInfo> result,
                                         @NotNull Module module,
                                         @Nullable PsiElement psiMember,
                                         @Nullable PsiType type) {
    if (psiMember == null || type == null) return;
    Set<InjectionPointDescriptor> injectedDescriptors = CdiInjectionUtils.getInjectionPoints(module);
    final Set<InjectionPointDescriptor> outjectedPoints = CdiInjectionUtils.getInjectionPoints(type, injectedDescriptors);
    // No marker is added when no point matches the type, or when none survives the qualifier
    // filter.
    if (outjectedPoints.size() > 0) {
      Set<InjectionPointDescriptor> bindedOutjectedPoints = new HashSet<InjectionPointDescriptor>();
      final PsiAnnotation[] bindingAnnotations =
        psiMember instanceof PsiModifierListOwner ? CdiCommonUtils.getQualifierAnnotations((PsiModifierListOwner)psiMember)
                                                  : PsiAnnotation.EMPTY_ARRAY;
      for (InjectionPointDescriptor point : outjectedPoints) {
        if (CdiManager.hasAnnotated(point.getOwner(), bindingAnnotations)) bindedOutjectedPoints.add(point);
      }
      if (bindedOutjectedPoints.size() > 0) addOutjectedGutterIcon(result, bindedOutjectedPoints, psiMember);
    }
  }

  /**
   * The beans satisfying the injection point become the targets, and the point's owner carries the
   * icon.
   */
  private static void addInjectedGutterIcon(@NotNull Collection<? super RelatedItemLineMarkerInfo> result, @NotNull InjectionPointDescriptor ip) {
    addInjectedGutterIcon(result, CdiInjectionUtils.getInjectedBeans(ip), ip.getOwner());
  }

  private static void addInjectedGutterIcon(Collection<? super RelatedItemLineMarkerInfo> result,
                                            final Set<CdiBeanDescriptor> beanDescriptors,
                                            PsiModifierListOwner owner) {

    // A null or empty bean set means the injection point cannot be satisfied, so no icon is shown.
    if (beanDescriptors == null || beanDescriptors.size() <= 0) return;
    addInjectedBeanGutterIcon(result, owner, getTargets(beanDescriptors));
  }

  /**
   * Resolution is deferred until the navigation targets are actually requested. Descriptors whose
   * identifying element is null are dropped by mapNotNull.
   */
  @NotNull
  private static NotNullLazyValue<Collection<? extends PsiElement>> getTargets(final Set<CdiBeanDescriptor> beanDescriptors) {
    return new NotNullLazyValue<Collection<? extends PsiElement>>() {
      @NotNull
      @Override
      protected Collection<PsiElement> compute() {
        return ContainerUtil.mapNotNull(beanDescriptors, descriptor -> descriptor.getIdentifyingElement());
      }
    };
  }

  /**
   * The targets are the owners of the matched injection points: fields, parameters or other
   * modifier-list owners.
   */
  private static void addOutjectedGutterIcon(Collection<? super RelatedItemLineMarkerInfo> result, Set<InjectionPointDescriptor> ips, PsiElement member) {
    final List<PsiModifierListOwner> members = ContainerUtil.map(ips, InjectionPointDescriptor::getOwner);
    NavigationGutterIconBuilder<PsiElement> builder = NavigationGutterIconBuilder.create(CdiCoreIcons.Gutter.Inject)
                                                  .setTargets(members)
                                                  .setPopupTitle(CdiBundle.message("gutter.choose.injected.point"))
                                                  .setCellRenderer(myInjectionPointsRenderer)
                                                  .setTooltipText(CdiBundle.message("gutter.navigate.to.injection.point"));
    // Prefers the name identifier so the icon sits on the name. It falls back to the member itself
    // when the member has no name identifier or that identifier is null.
    PsiElement element = member instanceof PsiNameIdentifierOwner ? ((PsiNameIdentifierOwner)member).getNameIdentifier() : member;
    result.add(builder.createLineMarkerInfo(element == null ? member : element));
  }

  /**
   * The anchor comes from getIdentifyingElement. When that returns null, the marker is built but
   * never added.
   */
  private static void addInjectedBeanGutterIcon(Collection<? super RelatedItemLineMarkerInfo> result, PsiModifierListOwner psiIdentifier, NotNullLazyValue<Collection<? extends PsiElement>> targets) {
    NavigationGutterIconBuilder<PsiElement> builder = NavigationGutterIconBuilder.create(CdiCoreIcons.Gutter.CdiBean)
                                                  .setTargets(targets)
                                                  .setPopupTitle(CdiBundle.message("gutter.choose.bean"))
                                                  .setTooltipText(CdiBundle.message("gutter.navigate.method.injections"))
                                                  .setCellRenderer(myInjectedBeansRenderer);
    final PsiElement identifier = getIdentifyingElement(psiIdentifier);
    if (identifier != null) {
      result.add(builder.createLineMarkerInfo(identifier));
    }
  }

  private static PsiElement getIdentifyingElement(@NotNull PsiModifierListOwner psiIdentifier) {
    final PsiModifierList modifierList = psiIdentifier.getModifierList();
    if (modifierList != null) {
      PsiAnnotation injectAnno = modifierList.findAnnotation("javax.inject.Inject");
      if (injectAnno != null) return getIdentifier(injectAnno);
    }
    if (psiIdentifier instanceof PsiNameIdentifierOwner) {
      return ((PsiNameIdentifierOwner)psiIdentifier).getNameIdentifier();
    }
    return null;
  }

  public static PsiElement getIdentifier(@NotNull PsiAnnotation annotation) {
    final PsiJavaCodeReferenceElement identifier = annotation.getNameReferenceElement();
    return identifier == null ? null : identifier.getReferenceNameElement();
  }

  @Nullable
  public String getName() {
    return "Injection points";
  }

  public String getId() {
    // Fixed identifier for this marker provider, separate from the display name above.
    return "CdiInjectionsClassAnnotator";
  }

  @Nullable
  public Icon getIcon() {
    return CdiCoreIcons.CdiBean;
  }

  /**
   * Bean targets can be method call expressions as well as declarations. Calls take their text
   * from PsiMethodCallExpressionCellRenderer and show the method-reference icon. Every other
   * element uses the default rendering.
   */
  private static class InjectedBeansCellRenderer extends DefaultPsiElementCellRenderer {
    public String getElementText(PsiElement element) {
      if (element instanceof PsiMethodCallExpression) {
        return PsiMethodCallExpressionCellRenderer.elementText((PsiMethodCallExpression)element);
      }
      return super.getElementText(element);
    }

    @Nullable
    @Override
    public String getContainerText(PsiElement element, String name) {
      if (element instanceof PsiMethodCallExpression) {
        return PsiMethodCallExpressionCellRenderer.containerText((PsiMethodCallExpression)element);
      }
      return super.getContainerText(element, name);
    }

    protected Icon getIcon(PsiElement element) {
      if (element instanceof PsiMethodCallExpression) return AllIcons.Nodes.MethodReference;
      return super.getIcon(element);
    }
  }

  /**
   * Renders injection point owners in the popup that opens from a producer or injectable class
   * icon.
   */
  public static class CdiInjectionPointOwnerCellRenderer extends DefaultPsiElementCellRenderer {

    @Override
    public String getContainerText(PsiElement element, String name) {
      return containerText(element);
    }

    @Nullable
    public static String containerText(@NotNull PsiElement element) {
      // A parameter is labelled by its method: the class presentation, a dot and the method
      // presentation, wrapped in parentheses. Parameters outside a method, or in a method without
      // a containing class, fall through to the generic symbol container text.
      if (element instanceof PsiParameter) {
        final PsiMethod psiMethod = PsiTreeUtil.getParentOfType(element, PsiMethod.class);
        if (psiMethod != null) {
          final String methodText = getMethodText(psiMethod);
          if (methodText != null) return "(" + methodText + ")";
        }
      }

      return SymbolPresentationUtil.getSymbolContainerText(element);
    }

    /**
     * Returns null rather than a bare method name when the method has no containing class. The
     * caller then uses its generic fallback.
     */
    @Nullable
    private static String getMethodText(@NotNull PsiMethod psiMethod) {
      final PsiClass containingClass = psiMethod.getContainingClass();
      final StringBuilder sb = new StringBuilder();
      if (containingClass != null) {
        sb.append(SymbolPresentationUtil.getSymbolPresentableText(containingClass)).append(".");
        sb.append(SymbolPresentationUtil.getSymbolPresentableText(psiMethod));
        return sb.toString();
      }
      return null;
    }

    /**
     * Entry icons carry visibility marks, so public, private and other members can be told apart
     * in the list.
     */
    protected int getIconFlags() {
      return Iconable.ICON_FLAG_VISIBILITY;
    }
  }
}
