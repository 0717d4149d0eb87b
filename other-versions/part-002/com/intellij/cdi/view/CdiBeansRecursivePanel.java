/*
 * A finder-panel column that lists CDI beans (managed bean classes plus producer methods and
 * fields) either for one module or for every module with CDI installed. getListItems() gathers
 * descriptors per module through getListItems(Module), then sorts them so producers come before
 * managed beans. What gets gathered depends on three view settings, which are read from the
 * project state on each call. Each row shows the member's icon, its name or formatted signature,
 * and its qualifier annotations. Selecting a row opens either an injection-points panel or
 * documentation on the right. The constructor adds three toggle actions to a shared action group
 * and dispose removes them, so that group outlives the panel.
 */
package com.intellij.cdi.view;

import com.intellij.cdi.CdiProjectComponent;
import com.intellij.cdi.beans.AbstractCdiBeanDescriptor;
import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.FieldProducerBeanDescriptor;
import com.intellij.cdi.beans.InjectionPointDescriptor;
import com.intellij.cdi.beans.ManagedBeanDescriptor;
import com.intellij.cdi.beans.MethodProducerBeanDescriptor;
import com.intellij.cdi.beans.ProducerBeanDescriptor;
import com.intellij.cdi.jam.CdiJamModel;
import com.intellij.cdi.jam.CdiNamedBean;
import com.intellij.cdi.jam.producers.CdiProduces;
import com.intellij.cdi.manager.CdiDescriptorsFactory;
import com.intellij.cdi.toolWindow.tree.nodes.CdiViewSettings;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.cdi.view.actions.ShowBeansAction;
import com.intellij.cdi.view.actions.ShowInjectionPointsAction;
import com.intellij.cdi.view.actions.ShowProducersAction;
import com.intellij.codeInsight.documentation.DocumentationComponent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.util.PsiFormatUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.FinderRecursivePanel;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JList;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiBeansRecursivePanel extends FinderRecursivePanel<AbstractCdiBeanDescriptor> {

  /**
   * Null means every module with CDI installed is scanned; the value is also handed to the
   * injection-points panel.
   */
  private final Module myModule;
  /**
   * Group owned by the caller; this panel only adds its own three actions and removes them again
   * in dispose.
   */
  protected final DefaultActionGroup myActions;

  private ShowProducersAction myShowProducersAction;
  private ShowBeansAction myShowBeansAction;
  private ShowInjectionPointsAction myShowInjectionPointsAction;

  public CdiBeansRecursivePanel(@NotNull FinderRecursivePanel parent, @Nullable Module module, DefaultActionGroup actions) {
    super(parent);
    myModule = module;
    myActions = actions;
    initAdditionalActions(actions);
    // Items come from model, index and injection lookups, so the base panel is asked to load them
    // without blocking.
    setNonBlockingLoad(true);
  }

  /**
   * Each action gets this panel and is kept in a field so that dispose can remove exactly these
   * instances from the shared group.
   */
  private void initAdditionalActions(DefaultActionGroup actions) {
    myShowBeansAction = new ShowBeansAction(this);
    myShowProducersAction = new ShowProducersAction(this);
    myShowInjectionPointsAction = new ShowInjectionPointsAction(this);
    actions.add(myShowBeansAction);
    actions.add(myShowProducersAction);
    actions.add(myShowInjectionPointsAction);
  }

  @Override
  @Nullable
  protected JComponent createRightComponent(@NotNull AbstractCdiBeanDescriptor beanDescriptor) {
    // The injection-points panel appears only when that setting is on and hasChildren finds at
    // least one injection point; field producers, invalid elements and beans without injection
    // points fall back to documentation for the annotated member.
    if (isShowInjectionPoints() && hasChildren(beanDescriptor)) {
      return new CdiInjectionPointsPanel(this, getModule());
    }
    return getBeanDescriptorInfoPanel(beanDescriptor);
  }

  private JComponent getBeanDescriptorInfoPanel(AbstractCdiBeanDescriptor beanDescriptor) {
    return DocumentationComponent.createAndFetch(getProject(), beanDescriptor.getAnnotatedItem(), this);
  }

  @NotNull
  @Override
  protected String getItemText(@NotNull AbstractCdiBeanDescriptor beanDescriptor) {
    // The member's name can be null, so an empty string is used instead.
    String text = beanDescriptor.getAnnotatedItem().getName();
    return text != null ? text : "";
  }

  @Override
  protected void doCustomizeCellRenderer(@NotNull SimpleColoredComponent comp, @NotNull JList list, @NotNull AbstractCdiBeanDescriptor beanDescriptor,
                                         int index,
                                         boolean selected, boolean hasFocus) {
    // The row is rebuilt from scratch; the three kind checks are independent, and an invalid PSI
    // element leaves only the icon.
    comp.clear();
    comp.setIcon(getItemIcon(beanDescriptor));

    if (beanDescriptor instanceof ManagedBeanDescriptor) {
      final PsiClass aClass = ((ManagedBeanDescriptor) beanDescriptor).getIdentifyingElement();
      if (aClass.isValid()) {
        comp.append(aClass.getName());
        addQualifierAnnotations(comp, beanDescriptor);
      }
    }
    if (beanDescriptor instanceof MethodProducerBeanDescriptor) {
      final PsiMethod method = ((MethodProducerBeanDescriptor) beanDescriptor).getIdentifyingElement();
      if (method.isValid()) {
        // Shows the method name with its type placed after it, and parameters shown by type only.
        final String s = PsiFormatUtil.formatMethod(method, PsiSubstitutor.EMPTY, PsiFormatUtil.SHOW_NAME | PsiFormatUtil.SHOW_TYPE | PsiFormatUtil.TYPE_AFTER, PsiFormatUtil.SHOW_TYPE);
        final PsiClass containingClass = method.getContainingClass();
        if (containingClass != null) {
          // The owning class name plus "->" is drawn in grayed bold before the signature, e.g.
          // Factory-> followed by the method.
          comp.append(containingClass.getName() + "->", SimpleTextAttributes.GRAYED_BOLD_ATTRIBUTES);
        }
        comp.append(s);
        addQualifierAnnotations(comp, beanDescriptor);
      }
    }
    if (beanDescriptor instanceof FieldProducerBeanDescriptor) {
      final PsiField field = ((FieldProducerBeanDescriptor) beanDescriptor).getIdentifyingElement();
      if (field.isValid()) {
        final String s = PsiFormatUtil.formatVariable(field, PsiFormatUtil.SHOW_NAME | PsiFormatUtil.SHOW_TYPE | PsiFormatUtil.TYPE_AFTER, PsiSubstitutor.EMPTY);
        comp.append(s);
        addQualifierAnnotations(comp, beanDescriptor);
      }
    }
  }

  /**
   * Appends nothing for a bean without resolvable qualifiers; otherwise a leading space separates
   * the gray italic list from the name.
   */
  private static void addQualifierAnnotations(SimpleColoredComponent comp, AbstractCdiBeanDescriptor beanDescriptor) {
    final String annotations = getQualifierAnnotations(beanDescriptor);
    if (!StringUtil.isEmpty(annotations)) {
      comp.append(" " + annotations, SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES);
    }
  }

  @NlsSafe
  @NotNull
  private static String getQualifierAnnotations(AbstractCdiBeanDescriptor beanDescriptor) {

    // Builds short names with a trailing space each, e.g. javax.inject.Named and a custom Fast
    // qualifier give "@Named @Fast "; unresolved annotations are skipped and an invalid member
    // yields "".
    StringBuilder buffer = new StringBuilder();
    final PsiMember item = beanDescriptor.getAnnotatedItem();
    if (item.isValid()) {
      for (PsiAnnotation psiAnnotation : CdiCommonUtils.getQualifierAnnotations(item)) {
        final String fqName = psiAnnotation.getQualifiedName();
        if (fqName != null) {
          buffer.append("@");
          buffer.append(StringUtil.getShortName(fqName));
          buffer.append(" ");
        }
      }
    }
    return buffer.toString();
  }

  @Nullable
  @Override
  protected Icon getItemIcon(@NotNull AbstractCdiBeanDescriptor beanDescriptor) {
    final PsiMember item = beanDescriptor.getAnnotatedItem();
    return item.getIcon(0);
  }

  @NotNull
  protected Set<AbstractCdiBeanDescriptor<?>> getListItems(@NotNull Module module) {
    Set<AbstractCdiBeanDescriptor<?>> points = new HashSet<>();
    final Map<String, PsiClass> injectionPointOwners = new HashMap<>();
    // The scope covers the module plus its dependencies, so library producers and beans are found
    // as well.
    final GlobalSearchScope scope = GlobalSearchScope.moduleWithDependenciesScope(module);
    final CdiJamModel model = CdiJamModel.getModel(module);
    for (CdiProduces<?> produces : model.getProduces(scope)) {
      if (isShowProduces()) {
        final ProducerBeanDescriptor<? extends PsiMember> beanDescriptor =
          CdiDescriptorsFactory.createProducerCdiBeanDescriptor (produces.getPsiElement());
        if (beanDescriptor != null) {
          points.add(beanDescriptor);
        }
      }
      // Recorded even when producers are hidden, so the producer's owning class still appears as a
      // bean when beans are shown.
      putIfNotNull(injectionPointOwners, produces.getPsiElement().getContainingClass());
    }
    if (isShowBeans()) {
      final Set<InjectionPointDescriptor> injectionPoints = CdiInjectionUtils.getInjectionPoints(module, scope);
      for (InjectionPointDescriptor ip : injectionPoints) {
        final PsiClass psiClass = PsiTreeUtil.getParentOfType(ip.getOwner(), PsiClass.class);
        if (psiClass != null) {
          putIfNotNull(injectionPointOwners, psiClass);
        }
        // Only AbstractCdiBeanDescriptor instances can go into the result set, so other descriptor
        // kinds are skipped.
        for (CdiBeanDescriptor<?> bean : CdiInjectionUtils.getInjectedBeans(ip)) {
          if (bean instanceof AbstractCdiBeanDescriptor) {
            points.add((AbstractCdiBeanDescriptor)bean);
          }
        }
      }
      final Set<CdiNamedBean<?>> namedBeans = model.getNamedBeans(scope);
      for (CdiNamedBean<?> namedBean : namedBeans) {
        if (namedBean instanceof CdiNamedBean.ClassMapping) {
          putIfNotNull(injectionPointOwners, (PsiClass)((CdiNamedBean.ClassMapping<?>)namedBean).getPsiElement());
        }
      }
      // The owners map is keyed by qualified name, so a class reached by several paths yields a
      // single descriptor here.
      for (PsiClass owner : injectionPointOwners.values()) {
        points.add(CdiDescriptorsFactory.createCdiBeanDescriptor(owner));
      }
    }

    return points;
  }

  private static void putIfNotNull(@NotNull Map<String, PsiClass> injectionPointOwners, @Nullable PsiClass aClass) {
    if (aClass != null) {
      ContainerUtil.putIfNotNull(aClass.getQualifiedName(), aClass, injectionPointOwners);
    }
  }

  @Override
  @Nullable
  public Object getData(@NotNull @NonNls String dataId) {
    // Navigation requests resolve to the selected bean's annotated member; everything else goes to
    // the base panel.
    AbstractCdiBeanDescriptor<?> value = getSelectedValue();
    if (CommonDataKeys.NAVIGATABLE.is(dataId) && value != null) {
      return value.getAnnotatedItem();
    }
    return super.getData(dataId);
  }

  @Override
  public void dispose() {
    // Without removing them, the shared group would keep actions bound to this disposed panel.
    super.dispose();
    myActions.remove(myShowBeansAction);
    myActions.remove(myShowProducersAction);
    myActions.remove(myShowInjectionPointsAction);
  }

  @NotNull
  protected List<AbstractCdiBeanDescriptor> getListItems() {
    List<AbstractCdiBeanDescriptor> points = new ArrayList<>();
    // Results from separate modules are concatenated into a list, so a bean visible from two
    // modules can be listed twice.
    if (myModule!= null) {
      points.addAll(getListItems(myModule));
    } else {
      for (Module module : ModuleManager.getInstance(getProject()).getModules()) {
        if (CdiCommonUtils.isCdiInstalled(module)) {
          points.addAll(getListItems(module));
        }
      }
    }

    // managed beans go after producers; items of the same kind are ordered by name
    points.sort((o1, o2) -> {
      // Two managed beans, or two producers, are ordered by name, and a null name on either side
      // counts as equal.
      if (o1 instanceof ManagedBeanDescriptor && o2 instanceof ManagedBeanDescriptor) {
        final String value1 = o1.getAnnotatedItem().getName();
        final String value2 = o2.getAnnotatedItem().getName();
        if (value1 != null && value2 != null) {
          return value1.compareTo(value2);
        }
        return 0;
      }
      if (o1 instanceof ProducerBeanDescriptor && o2 instanceof ProducerBeanDescriptor) {
        final String value1 = o1.getAnnotatedItem().getName();
        final String value2 = o2.getAnnotatedItem().getName();
        if (value1 != null && value2 != null) {
          return value1.compareTo(value2);
        }
        return 0;
      }
      // Mixed pair: if o1 is managed it returns 1, otherwise -1. For a managed bean Order and a
      // producer create, o1=Order gives 1, so create is listed first whatever the names.
      return o1 instanceof ManagedBeanDescriptor ? 1 : -1;
    });

    return points;
  }

  @Override
  protected boolean hasChildren(@NotNull AbstractCdiBeanDescriptor beanDescriptor) {
    // Only managed beans and method producers can report children, by having at least one
    // injection point; field producers and invalid elements give false.
    final PsiMember identifyingElement = beanDescriptor.getIdentifyingElement();
    if (identifyingElement.isValid()) {
      if (beanDescriptor instanceof ManagedBeanDescriptor) {
        return CdiInjectionUtils.getInjectionPoints(((ManagedBeanDescriptor)beanDescriptor).getAnnotatedItem()).size() > 0;
      }
      if (beanDescriptor instanceof MethodProducerBeanDescriptor) {
        return CdiInjectionUtils.getInjectionPoints(((MethodProducerBeanDescriptor)beanDescriptor).getAnnotatedItem()).size() > 0;
      }
    }
    return false;
  }

  public Module getModule() {
    return myModule;
  }

  public boolean isShowBeans() {
    // Read from project state on every call rather than cached, so a toggled setting applies at
    // the next load.
    final CdiViewSettings viewSettings = CdiProjectComponent.getInstance(getProject()).getState();
    return viewSettings.showBeans;
  }

  public boolean isShowInjectionPoints() {
    final CdiViewSettings viewSettings = CdiProjectComponent.getInstance(getProject()).getState();
    return viewSettings.showInjectionPoints;
  }

  public boolean isShowProduces() {
    final CdiViewSettings viewSettings = CdiProjectComponent.getInstance(getProject()).getState();
    return viewSettings.showProducers;
  }

}
