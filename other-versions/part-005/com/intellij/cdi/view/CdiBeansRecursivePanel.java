/*
 * Shows one column of a finder-style browser that lists CDI beans (managed beans, method producers
 * and field producers) for one module, or for every module with CDI installed. For the selected
 * bean it shows a dependency diagram, an injection-points panel or the bean's documentation on the
 * right. The list is built from the module's JAM model and its injection points, filtered by the
 * project's CDI view settings, then sorted. Each row shows the bean's icon, its name and the short
 * names of its qualifier annotations. The four show-actions are added to a shared action group on
 * construction and removed on dispose, and one diagram builder is kept, replaced on each graph
 * build and refreshed whenever the right component changes.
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
import com.intellij.cdi.diagram.CdiDiagramDataModel;
import com.intellij.cdi.diagram.CdiDiagramProvider;
import com.intellij.cdi.jam.CdiJamModel;
import com.intellij.cdi.jam.CdiNamedBean;
import com.intellij.cdi.jam.producers.CdiProduces;
import com.intellij.cdi.manager.CdiDescriptorsFactory;
import com.intellij.cdi.toolWindow.tree.nodes.CdiViewSettings;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.cdi.utils.CdiInjectionUtils;
import com.intellij.cdi.view.actions.ShowBeansAction;
import com.intellij.cdi.view.actions.ShowGraphAction;
import com.intellij.cdi.view.actions.ShowInjectionPointsAction;
import com.intellij.cdi.view.actions.ShowProducersAction;
import com.intellij.codeInsight.documentation.DocumentationComponent;
import com.intellij.codeInsight.documentation.DocumentationManager;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramPresentationModel;
import com.intellij.diagram.DiagramProvider;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.graph.builder.util.GraphViewUtil;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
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
import com.intellij.ui.JBColor;
import com.intellij.ui.SimpleColoredComponent;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.uml.UmlFileEditorImpl;
import com.intellij.uml.UmlGraphBuilderFactory;
import com.intellij.uml.components.UmlGraphZoomableViewport;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.hash.HashSet;
import com.intellij.util.ui.UIUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
   * When null, the list covers every project module for which CDI is installed instead of a single
   * module.
   */
  private final Module myModule;
  /**
   * Action group shared with the caller; this panel adds its four actions to it in the constructor
   * and must take them out again in dispose.
   */
  private final DefaultActionGroup myActions;
  /**
   * Diagram builder of the last graph view, null until createGraphView first runs; getData and
   * setSecondComponent also read it.
   */
  private @Nullable DiagramBuilder builder;
  private ShowGraphAction myShowGraphAction;
  private ShowProducersAction myShowProducersAction;
  private ShowBeansAction myShowBeansAction;
  private ShowInjectionPointsAction myShowInjectionPointsAction;

  public CdiBeansRecursivePanel(@NotNull final FinderRecursivePanel parent, @Nullable final Module module, final DefaultActionGroup actions) {
    super(parent);
    myModule = module;
    myActions = actions;

    initAdditionalActions(actions);
  }

  private void initAdditionalActions(final DefaultActionGroup actions) {
    myShowBeansAction = new ShowBeansAction(this);
    myShowProducersAction = new ShowProducersAction(this);
    myShowGraphAction = new ShowGraphAction(this);
    myShowInjectionPointsAction = new ShowInjectionPointsAction(this);

    actions.add(myShowBeansAction);
    actions.add(myShowProducersAction);
    actions.add(myShowGraphAction);
    actions.add(myShowInjectionPointsAction);
  }

  @Override
  @Nullable
  protected JComponent createRightComponent(final AbstractCdiBeanDescriptor beanDescriptor) {
    // Graph mode takes priority; the injection-points panel is used only when the bean actually
    // has injection points, and every other case falls back to the documentation view.
    if (isShowGraph()) {
      return createGraphView(beanDescriptor);
    }
    else if (isShowInjectionPoints() && hasChildren(beanDescriptor)) {
      return new CdiInjectionPointsPanel(this, getModule());
    } else {
      return getBeanDescriptorInfoPanel(beanDescriptor);
    }
  }

  public JComponent createGraphView(final AbstractCdiBeanDescriptor beanDescriptor) {
    AbstractCdiBeanDescriptor descriptor = beanDescriptor;
    // A producer is drawn through its declaring class as a managed bean; if the producer has no
    // containing class, the producer descriptor itself is drawn.
    if (descriptor instanceof ProducerBeanDescriptor) {
      PsiClass aClass = descriptor.getAnnotatedItem().getContainingClass();

      if (aClass!=null) {
        descriptor = new ManagedBeanDescriptor(aClass);
      }
    }

    // Disposing the previous builder first keeps at most one builder alive per panel; registering
    // the new one with this panel releases it when the panel is disposed.
    if (builder != null) {
      Disposer.dispose(builder);
    }
    builder = UmlGraphBuilderFactory
      .create(getProject(), new CdiDiagramProvider(), descriptor, null);

    Disposer.register(this, builder);

    // Lets the diagram rescale to fit whenever the viewport is resized.
    builder.getView().setFitContentOnResize(true);

    return createSimpleBeanGraphView(builder);
  }

  private JComponent getBeanDescriptorInfoPanel(final AbstractCdiBeanDescriptor beanDescriptor) {
    DocumentationManager manager = DocumentationManager.getInstance(getProject());
    DocumentationComponent component = new DocumentationComponent(manager);
    // The documentation manager fills the component with the doc text of the bean's annotated
    // element, and the component is tied to this panel's lifetime.
    manager.fetchDocInfo(beanDescriptor.getAnnotatedItem(), component);

    Disposer.register(this, component);
    return component;
  }

  @NotNull
  @Override
  protected String getItemText(final AbstractCdiBeanDescriptor beanDescriptor) {
    final String name = beanDescriptor.getAnnotatedItem().getName();
    // Null names are mapped to an empty string because the method promises a non-null result.
    return name == null ? "" : name;
  }

  @Override
  protected void doCustomizeCellRenderer(final SimpleColoredComponent comp,
                                         final JList list,
                                         final AbstractCdiBeanDescriptor beanDescriptor,
                                         final int index,
                                         final boolean selected,
                                         final boolean hasFocus) {
    // The renderer component is reused across cells, so previous text and icon are cleared first.
    comp.clear();
    comp.setIcon(getItemIcon(beanDescriptor));

    // The three type checks are independent ifs; a descriptor whose element is no longer valid, or
    // of none of these types, is drawn with its icon only.
    if (beanDescriptor instanceof ManagedBeanDescriptor) {
      PsiClass aClass;
      
      aClass = ((ManagedBeanDescriptor)beanDescriptor).getIdentifyingElement();

      if (aClass.isValid()) {
        comp.append(aClass.getName());

        addQualifierAnnotations(comp, beanDescriptor);
      }
    }
    if (beanDescriptor instanceof MethodProducerBeanDescriptor) {
      PsiMethod method = ((MethodProducerBeanDescriptor)beanDescriptor).getIdentifyingElement();

      if (method.isValid()) {
        // Formats the producer method as its name with the type placed after it, without a
        // substitutor.
        String s = PsiFormatUtil.formatMethod(method, PsiSubstitutor.EMPTY, PsiFormatUtil.SHOW_NAME | PsiFormatUtil.SHOW_TYPE | PsiFormatUtil.TYPE_AFTER, PsiFormatUtil.SHOW_TYPE);


        PsiClass aClass = method.getContainingClass();
        if (aClass!=null) {
          // Prefixes the declaring class in grey bold, so a method in class Factory is shown after
          // "Factory->".
          comp.append(aClass.getName()+"->", SimpleTextAttributes.GRAYED_BOLD_ATTRIBUTES);
        }
        comp.append(s);

        addQualifierAnnotations(comp, beanDescriptor);

      }
    }
    if (beanDescriptor instanceof FieldProducerBeanDescriptor) {
      PsiField field = ((FieldProducerBeanDescriptor)beanDescriptor).getIdentifyingElement();

      if (field.isValid()) {
        String s = PsiFormatUtil.formatVariable(field, PsiFormatUtil.SHOW_NAME | PsiFormatUtil.SHOW_TYPE | PsiFormatUtil.TYPE_AFTER, PsiSubstitutor.EMPTY);

        comp.append(s);

        addQualifierAnnotations(comp, beanDescriptor);

      }
    }
  }

  private static void addQualifierAnnotations(final SimpleColoredComponent comp,
                                              final AbstractCdiBeanDescriptor beanDescriptor) {

    // The returned string already ends with a space, so only a leading separator is added before
    // the grey italic text.
    String annotations = getQualifierAnnotations(beanDescriptor);
    if (!StringUtil.isEmpty(annotations)) {
      comp.append(" "+annotations, SimpleTextAttributes.GRAY_ITALIC_ATTRIBUTES);
    }
  }

  @NotNull
  private static String getQualifierAnnotations(final AbstractCdiBeanDescriptor beanDescriptor) {
    // Collects short names of the qualifier annotations; qualifiers whose qualified names are
    // a.b.Fast and a.b.Cheap give "@Fast @Cheap ", and an invalid element gives an empty string.
    final StringBuilder buffer = new StringBuilder();
    PsiMember item = beanDescriptor.getAnnotatedItem();

    if (item.isValid()) {
      final List<PsiAnnotation> qualifierAnnotations = CdiCommonUtils.getQualifierAnnotations(item);
      for (PsiAnnotation psiAnnotation : qualifierAnnotations) {
        final String fqName = psiAnnotation.getQualifiedName();
        // Annotations whose qualified name cannot be determined are left out.
        if (fqName != null) {
          buffer.append("@");
          buffer.append(StringUtil.getShortName(fqName));
          buffer.append(" ");
        }
      }
    }
    return buffer.toString();
  }

  @Override
  @Nullable
  protected Icon getItemIcon(final AbstractCdiBeanDescriptor beanDescriptor) {
    PsiMember item = beanDescriptor.getAnnotatedItem();
    // The icon is taken from the annotated element with flags 0.
    return item.getIcon(0);
  }

  @NotNull
  protected Set<AbstractCdiBeanDescriptor> getListItems(@NotNull final Module module) {
    // The set drops repeated descriptors, and owner classes are keyed by qualified name so each
    // class becomes at most one managed-bean descriptor.
    final Set<AbstractCdiBeanDescriptor> points = new HashSet<AbstractCdiBeanDescriptor>();
    final Map<String, PsiClass> injectionPointOwners = ContainerUtil.newHashMap();

    GlobalSearchScope scope = GlobalSearchScope.moduleWithDependenciesScope(module);
    final CdiJamModel model = CdiJamModel.getModel(module);

    // show producers
    for (CdiProduces produces : model.getProduces(scope)) {
      // The containing class of every producer is recorded as an owner even when producers are
      // hidden, so it still appears as a managed bean when beans are shown.
      if (isShowProduces()) {
        ProducerBeanDescriptor beanDescriptor = CdiDescriptorsFactory.createProducerCdiBeanDescriptor(produces.getPsiElement());
        if (beanDescriptor != null) {
          points.add(beanDescriptor);
        }
      }
      putIfNotNull(injectionPointOwners, produces.getPsiElement().getContainingClass());
    }

    if (isShowBeans()) {
      // For each injection point, its enclosing class is recorded as an owner and every injected
      // bean of the abstract descriptor type is added directly.
      for (InjectionPointDescriptor ip : CdiInjectionUtils.getInjectionPoints(module, scope)) {
        PsiClass psiClass = PsiTreeUtil.getParentOfType(ip.getOwner(), PsiClass.class);
        if (psiClass != null) {
          putIfNotNull(injectionPointOwners, psiClass);
        }
        for (CdiBeanDescriptor bean : CdiInjectionUtils.getInjectedBeans(ip)) {
          if (bean instanceof AbstractCdiBeanDescriptor) {
            points.add((AbstractCdiBeanDescriptor)bean);
          }
        }
      }
      for (CdiNamedBean namedBean : model.getNamedBeans(scope)) {
        // Only named beans mapped to a class contribute an owner class.
        if (namedBean instanceof CdiNamedBean.ClassMapping) {
          putIfNotNull(injectionPointOwners, ((CdiNamedBean.ClassMapping)namedBean).getPsiElement());
        }
      }
      // Owner classes become managed-bean descriptors only inside this branch, so with beans
      // hidden the collected owners are discarded and only producers remain.
      for (PsiClass owner : injectionPointOwners.values()) {
        points.add(CdiDescriptorsFactory.createCdiBeanDescriptor(owner));
      }
    }

    return points;
  }

  private static void putIfNotNull(@NotNull final Map<String, PsiClass> injectionPointOwners, @Nullable final PsiClass aClass) {
    if (aClass != null) {
      // Classes without a qualified name are skipped by ContainerUtil.putIfNotNull, and a later
      // class with the same qualified name replaces the earlier entry.
      ContainerUtil.putIfNotNull(aClass.getQualifiedName(), aClass, injectionPointOwners);
    }
  }

  @Override
  @Nullable
  public Object getData(@NonNls final String dataId) {
    final AbstractCdiBeanDescriptor value = getSelectedValue();

    // Navigation requests resolve to the annotated element of the selected bean.
    if (CommonDataKeys.NAVIGATABLE.is(dataId) && value != null) {
      return  value.getAnnotatedItem();
    }

    // In graph mode every other data request is answered by the diagram builder, so diagram
    // actions see the graph's context.
    if (builder != null && isShowGraph()) {
      return UmlFileEditorImpl.getData(dataId, builder);
    }

    return super.getData(dataId);
  }

  @Override
  public void dispose() {
    super.dispose();

    // Removing the actions keeps the shared group from holding actions bound to a disposed panel.
    myActions.remove(myShowBeansAction);
    myActions.remove(myShowGraphAction);
    myActions.remove(myShowProducersAction);
    myActions.remove(myShowInjectionPointsAction);
  }

  @NotNull
  protected List<AbstractCdiBeanDescriptor> getListItems() {
    final List<AbstractCdiBeanDescriptor> points;


    points = new ArrayList<AbstractCdiBeanDescriptor>();

    // A fixed module gives its own beans; otherwise the beans of each CDI-enabled module are
    // appended one module after another.
    if (myModule != null) {
      points.addAll(getListItems(myModule));
    } else {

      final Module[] modules = ModuleManager.getInstance(getProject()).getModules();
      for (Module module : modules) {
        if (CdiCommonUtils.isCdiInstalled(module)) {
          points.addAll(getListItems(module));
        }
      }
    }

    // Producers sort before managed beans; within each kind the order is by element name, and a
    // null name compares as equal. For a producer named create and a managed bean Foo,
    // compare(Foo, create) returns 1, so create comes first.
    Collections.sort(points, new Comparator<AbstractCdiBeanDescriptor>() {
      public int compare(final AbstractCdiBeanDescriptor o1, final AbstractCdiBeanDescriptor o2) {
        if (o1 instanceof ManagedBeanDescriptor &&  o2 instanceof ManagedBeanDescriptor) {
          String value1 = o1.getAnnotatedItem().getName();
          String value2 = o2.getAnnotatedItem().getName();

          if (value1 == null || value2 == null) {
            return 0;
          }

          return value1.compareTo(value2);

        } else if (o1 instanceof ProducerBeanDescriptor &&  o2 instanceof ProducerBeanDescriptor) {
          String value1 = o1.getAnnotatedItem().getName();
          String value2 = o2.getAnnotatedItem().getName();

          if (value1 == null || value2 == null) {
            return 0;
          }
          return value1.compareTo(value2);

        } else if (o1 instanceof ManagedBeanDescriptor) {
          return 1;
        } else {
          return -1;
        }
      }
    });

    return points;
  }

  @Override
  protected boolean hasChildren(final AbstractCdiBeanDescriptor beanDescriptor) {
    // Children are injection points: those of the bean class for a managed bean, or those of the
    // producer method; field producers and invalid elements never have children.
    PsiMember identifyingElement = beanDescriptor.getIdentifyingElement();
    if (identifyingElement.isValid()) {
      if (beanDescriptor instanceof ManagedBeanDescriptor) {
        return CdiInjectionUtils.getInjectionPoints((PsiClass)beanDescriptor.getAnnotatedItem()).size()>0;
      }
      else if (beanDescriptor instanceof MethodProducerBeanDescriptor) {
        return CdiInjectionUtils.getInjectionPoints((PsiMethod)((MethodProducerBeanDescriptor)beanDescriptor).getAnnotatedItem()).size()>0;
      }
    }

    return false;
  }

  public Module getModule() {
    return myModule;
  }


  public boolean isShowGraph() {
    // A missing settings state turns graph mode off, while the three other flags default to on.
    final CdiViewSettings viewSettings = CdiProjectComponent.getInstance(getProject()).getState();
    return viewSettings != null && viewSettings.showGraph;
  }

  public boolean isShowBeans() {
    final CdiViewSettings viewSettings = CdiProjectComponent.getInstance(getProject()).getState();
    return viewSettings == null || viewSettings.showBeans;
  }

  public boolean isShowInjectionPoints() {
    final CdiViewSettings viewSettings = CdiProjectComponent.getInstance(getProject()).getState();
    return viewSettings == null || viewSettings.showInjectionPoints;
  }

  public boolean isShowProduces() {
    final CdiViewSettings viewSettings = CdiProjectComponent.getInstance(getProject()).getState();
    return viewSettings == null || viewSettings.showProducers;
  }

  @Override
  public void setSecondComponent(@Nullable final JComponent component) {
    super.setSecondComponent(component);

    // After the right component changes, an existing builder's data model is refreshed under a
    // read action in a modal progress that cannot be cancelled, and then the graph is rebuilt and
    // fitted. invokeLaterIfNeeded runs this on the UI thread.
    if (builder !=null) {
      final DiagramDataModel model = builder.getDataModel();
      UIUtil.invokeLaterIfNeeded(new Runnable() {
        public void run() {
          ProgressManager.getInstance().runProcessWithProgressSynchronously(new Runnable() {
            public void run() {
              ApplicationManager.getApplication().runReadAction(new Runnable() {
                public void run() {
                  model.refreshDataModel();
                }
              });
            }
          }, "Refreshing Dependencies...", false, getProject());

          builder.updateGraph();
          builder.getView().fitContent();
        }
      });
    }
  }

  private JComponent createSimpleBeanGraphView(@NotNull final DiagramBuilder builder) {
    // Registers the diagram's presentation actions and adds this panel as a data provider of the
    // graph view, so getData answers requests made from the canvas.
    builder.getPresentationModel().registerActions();

    final Graph2DView view = builder.getView();
    GraphViewUtil.addDataProvider(view, this);
    view.getCanvasComponent().setBackground(JBColor.GRAY);

    // The builder's view is wrapped in a zoomable viewport, which becomes the right component.
    return new UmlGraphZoomableViewport(builder);
  }


  /**
   * The returned provider ignores the element it is given and always roots its data model at a
   * managed-bean descriptor for the captured class.
   */
  private DiagramProvider getProvider(final PsiClass aClass) {
    return  new CdiDiagramProvider() {

      @Override
      public DiagramDataModel<CdiBeanDescriptor> createDataModel(@NotNull final Project project,
                                                                 @Nullable final CdiBeanDescriptor element,
                                                                 @Nullable final VirtualFile file,
                                                                 final DiagramPresentationModel presentationModel) {
        return new CdiDiagramDataModel(project, this, file, new ManagedBeanDescriptor(aClass));
      }
    };
  }

}
