// Stand-in of the IntelliJ Platform (headless host for the CDI plug-in): the CDI tool window, the tree path of an
// element, the Beans tool window and the logical structure of a class, printed as text.
package com.intellij.headless;

import com.intellij.ide.presentation.Presentation;
import com.intellij.ide.presentation.PresentationProvider;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.structureView.logical.ContainerElementsProvider;
import com.intellij.ide.structureView.logical.model.LogicalModelPresentationProvider;
import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.ide.util.treeView.PresentableNodeDescriptor;
import com.intellij.javaee.toolwindow.tree.nodes.AnnotatedMembersNode;
import com.intellij.javaee.ui.FrameworkToolWindowViewBase;
import com.intellij.lang.java.logical.PsiClassLogicalElementProvider;
import com.intellij.microservices.jvm.beans.BeanPresentation;
import com.intellij.microservices.jvm.beans.BeanStereotype;
import com.intellij.microservices.jvm.beans.BeansFilter;
import com.intellij.microservices.jvm.beans.BeansProvider;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.openapi.wm.ext.LibrarySearchHelper;
import com.intellij.psi.*;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.ui.treeStructure.SimpleNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URL;
import java.util.*;

final class ToolWindowCommands {
  private static final Comparator<SimpleNode> NODE_ORDER = Comparator.comparingInt(SimpleNode::getWeight)
    .thenComparing(node -> Objects.toString(node.getPresentation().getPresentableText(), ""))
    .thenComparing(node -> Objects.toString(node.getPresentation().getLocationString(), ""));

  private ToolWindowCommands() {
  }

  /**
   * {@code cdi-view [TOGGLE=off …] [REGISTRY.KEY=false]}: whether the library tool windows are offered; for each
   * offered one its gear toggles (those named switched off first, by a word of their text), its tree, and what the
   * view hands on to navigate to when the first bean of the tree is selected.
   */
  static String cdiView(HeadlessProject project, List<String> options) throws Exception {
    List<String> togglesOff = new ArrayList<>();
    for (String option : options) {
      String key = option.substring(0, option.indexOf('='));
      String value = option.substring(option.indexOf('=') + 1);
      if (key.contains(".")) Registry.setValue(key, value);
      else if (value.equals("off")) togglesOff.add(key.toLowerCase(Locale.ROOT));
    }
    StringBuilder out = new StringBuilder();
    for (Element registration : registrations("library.toolWindow")) {
      String id = registration.getAttribute("id");
      LibrarySearchHelper searcher = (LibrarySearchHelper)create(registration.getAttribute("librarySearchClass"));
      boolean offered = searcher.isLibraryExists(project);
      out.append("tool window ").append(id).append(": ").append(offered ? "offered" : "not offered").append('\n');
      if (!offered) continue;
      ToolWindow toolWindow = new ToolWindow(id);
      ((ToolWindowFactory)create(registration.getAttribute("factoryClass"))).createToolWindowContent(project, toolWindow);
      FrameworkToolWindowViewBase view = (FrameworkToolWindowViewBase)toolWindow.getContentManager().getContentsList().get(0).getComponent();
      AnActionEvent event = new AnActionEvent(dataId -> null, new com.intellij.openapi.actionSystem.Presentation());
      out.append("gear:\n");
      for (AnAction action : view.getGearActions().getChildActionsOrStubs()) {
        String text = action.getTemplatePresentation().getText();
        if (action instanceof ToggleAction toggle) {
          if (togglesOff.stream().anyMatch(word -> text.toLowerCase(Locale.ROOT).contains(word))) toggle.setSelected(event, false);
          out.append("  [").append(toggle.isSelected(event) ? 'x' : ' ').append("] ").append(text).append('\n');
        }
      }
      AbstractTreeBuilder builder = view.getBuilder();
      out.append("tree:\n");
      List<SimpleNode> beans = new ArrayList<>();
      dump((SimpleNode)builder.getTreeStructure().getRootElement(), 1, out, beans);
      if (beans.isEmpty()) continue;
      builder.select(beans.get(0));
      out.append("selected: ").append(beans.get(0).getPresentation().getPresentableText()).append('\n');
      Object navigatables = view.getData(CommonDataKeys.NAVIGATABLE_ARRAY.getName());
      out.append("navigates to: ").append(navigatables == null ? "<nothing>" : describeAll(Arrays.asList((Object[])navigatables))).append('\n');
    }
    return out.toString();
  }

  private static void dump(SimpleNode node, int depth, StringBuilder out, List<SimpleNode> beans) {
    PresentationData presentation = node.getPresentation();
    out.append("  ".repeat(depth)).append(presentation.getPresentableText());
    if (presentation.getLocationString() != null) out.append("  [").append(presentation.getLocationString()).append(']');
    out.append('\n');
    if (node instanceof AnnotatedMembersNode<?>) beans.add(node);
    List<SimpleNode> children = new ArrayList<>(Arrays.asList(node.getChildren()));
    children.sort(NODE_ORDER);
    for (SimpleNode child : children) dump(child, depth + 1, out, beans);
  }

  /**
   * {@code tree-path CLASS[#member]}: the elements of the CDI view's path to the class (as from the class's name in
   * its declaration) or member, or {@code <none>}.
   */
  static String treePath(HeadlessProject project, String target) throws Exception {
    PsiElement element = find(project, target);
    if (element instanceof PsiClass psiClass && psiClass.getNameIdentifier() != null) element = psiClass.getNameIdentifier();
    Module module = ModuleUtilCore.findModuleForPsiElement(element);
    Object[] path = (Object[])Class.forName("com.intellij.cdi.toolWindow.tree.CdiViewPathUtils")
      .getMethod("getTreePath", PsiElement.class, Module.class, com.intellij.openapi.project.Project.class)
      .invoke(null, element, module, project);
    return (path.length == 0 ? "<none>" : describeAll(Arrays.asList(path))) + "\n";
  }

  /** {@code beans-window}: each provider's presentation and status, then per module its beans. */
  @SuppressWarnings({"rawtypes", "unchecked"})
  static String beansWindow(HeadlessProject project) {
    StringBuilder out = new StringBuilder();
    for (BeansProvider provider : ExtensionPointName.<BeansProvider>create("com.intellij.microservices.beansProvider").getExtensionList()) {
      List<BeanStereotype> stereotypes = new ArrayList<>(provider.getStereotypes());
      out.append("provider: ").append(provider.getPresentation().getName()).append(" (").append(provider.getPresentation().getDescription())
        .append("), status ").append(provider.getStatus(project)).append('\n');
      for (BeanStereotype stereotype : stereotypes) {
        out.append("stereotype: ").append(stereotype.getId()).append(" (").append(stereotype.getName().get()).append(")\n");
      }
      if (provider.getStatus(project) != BeansProvider.Status.AVAILABLE) continue;
      for (Module module : ModuleManager.getInstance(project).getModules()) {
        for (Object group : provider.getBeanGroups(project, new BeansFilter(module))) {
          out.append("module ").append(((Module)group).getName()).append(":\n");
          List<String> rows = new ArrayList<>();
          for (Object bean : provider.getBeans(group, stereotypes)) {
            if (!provider.isValidBean(group, bean)) continue;
            BeanPresentation presentation = provider.getBeanPresentation(group, bean);
            rows.add("  " + presentation.getPresentation().getPresentableText() + " | " + presentation.getPresentation().getLocationString()
                     + " | " + presentation.getStereotype().getName().get());
          }
          Collections.sort(rows);
          rows.forEach(row -> out.append(row).append('\n'));
        }
      }
    }
    return out.toString();
  }

  /**
   * {@code structure CLASS}: the logical model of the class, then each container that applies to it with its
   * elements, each as {@code name | coloured text}.
   */
  @SuppressWarnings({"rawtypes", "unchecked"})
  static String structure(HeadlessProject project, String className) throws Exception {
    PsiClass psiClass = (PsiClass)find(project, className);
    List<Object> providers = ExtensionPointName.create("com.intellij.logicalStructureElementsProvider").getExtensionList();
    StringBuilder out = new StringBuilder();
    for (Object provider : providers) {
      if (!(provider instanceof PsiClassLogicalElementProvider classProvider)) continue;
      Object model = classProvider.convert(psiClass);
      if (model == null) {
        out.append("<no logical model>\n");
        continue;
      }
      out.append(text(model)).append('\n');
      for (Object candidate : providers) {
        if (!(candidate instanceof ContainerElementsProvider container) || !parentType(container).isInstance(model)
            || !container.isApplicable(model)) continue;
        out.append("  <").append(presentation(container).getName(container)).append(">\n");
        for (Object element : container.getElements(model)) out.append("    ").append(text(element)).append('\n');
      }
    }
    return out.toString();
  }

  /** The first type argument of the provider's {@code ContainerElementsProvider}: the parents it takes. */
  private static Class<?> parentType(ContainerElementsProvider<?, ?> provider) {
    for (Type type : provider.getClass().getGenericInterfaces()) {
      if (type instanceof ParameterizedType parameterized && parameterized.getRawType() == ContainerElementsProvider.class
          && parameterized.getActualTypeArguments()[0] instanceof Class<?> parent) return parent;
    }
    return Object.class;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  private static String text(Object model) throws Exception {
    PresentationProvider provider = presentation(model);
    StringBuilder text = new StringBuilder(Objects.toString(provider.getName(model), ""));
    if (provider instanceof LogicalModelPresentationProvider modelProvider) {
      text.append(" | ");
      for (Object fragment : modelProvider.getColoredText(model)) text.append(((PresentableNodeDescriptor.ColoredFragment)fragment).getText());
    }
    return text.toString();
  }

  @SuppressWarnings("rawtypes")
  private static PresentationProvider presentation(Object object) throws Exception {
    Presentation annotation = object.getClass().getAnnotation(Presentation.class);
    return (PresentationProvider)create(annotation.provider().getName());
  }

  /** A class by qualified name, or its method or field after '#'. */
  private static PsiElement find(HeadlessProject project, String target) {
    String className = target.contains("#") ? target.substring(0, target.indexOf('#')) : target;
    PsiClass psiClass = JavaPsiFacade.getInstance(project).findClass(className, GlobalSearchScope.allScope(project));
    if (psiClass == null) throw new IllegalArgumentException("no class " + className);
    if (!target.contains("#")) return psiClass;
    String member = target.substring(target.indexOf('#') + 1);
    PsiMethod[] methods = psiClass.findMethodsByName(member, false);
    if (methods.length > 0) return methods[0];
    PsiField field = psiClass.findFieldByName(member, false);
    if (field == null) throw new IllegalArgumentException("no member " + target);
    return field;
  }

  private static String describeAll(List<?> elements) {
    StringJoiner joiner = new StringJoiner(" / ");
    for (Object element : elements) joiner.add(describe(element));
    return joiner.toString();
  }

  private static String describe(Object element) {
    if (element instanceof PsiClass psiClass) return psiClass.getQualifiedName();
    if (element instanceof PsiMember member) return member.getContainingClass().getQualifiedName() + "#" + member.getName();
    if (element instanceof Enum<?> constant) return constant.name();
    return String.valueOf(element);
  }

  private static Object create(String className) throws ClassNotFoundException {
    return HeadlessProject.create(Class.forName(className, true, ToolWindowCommands.class.getClassLoader()), null);
  }

  /** The elements with the tag in the extensions of the plugin.xml files on the class path. */
  private static List<Element> registrations(String tag) throws Exception {
    List<Element> result = new ArrayList<>();
    Enumeration<URL> descriptors = ToolWindowCommands.class.getClassLoader().getResources("META-INF/plugin.xml");
    while (descriptors.hasMoreElements()) {
      Document document;
      try (InputStream in = descriptors.nextElement().openStream()) {
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
      }
      NodeList elements = document.getElementsByTagName(tag);
      for (int i = 0; i < elements.getLength(); i++) result.add((Element)elements.item(i));
    }
    return result;
  }
}
