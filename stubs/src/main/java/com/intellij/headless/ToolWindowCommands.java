// Stand-in of the IntelliJ Platform (headless host for the CDI plug-in): the CDI tool window, the tree path of an
// element, the Beans tool window and the logical structure of a class; beans.xml models and schemas, New → beans.xml,
// file-template groups and framework support; printed as text.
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
import com.intellij.ui.treeStructure.SimpleNode;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.intellij.framework.addSupport.FrameworkSupportInModuleConfigurable;
import com.intellij.framework.addSupport.FrameworkSupportInModuleProvider;
import com.intellij.framework.library.DownloadableLibraryType;
import com.intellij.framework.library.LibraryBasedFrameworkType;
import com.intellij.ide.IdeView;
import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptor;
import com.intellij.ide.fileTemplates.FileTemplateGroupDescriptorFactory;
import com.intellij.ide.fileTemplates.FileTemplateManager;
import com.intellij.ide.util.frameworkSupport.FrameworkSupportModel;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.roots.ModifiableModelsProvider;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.GenericDomValue;
import com.intellij.util.xml.impl.DomInvocationHandler;
import com.intellij.util.xml.model.DomModel;
import com.intellij.xml.XmlSchemaProvider;
import org.xml.sax.SAXException;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;
import java.util.stream.Stream;

/**
 * Runs text commands against a headless project and returns each report as one string. Each public
 * static method parses its options, drives plug-in classes loaded by name or from extension
 * points, and prints what the CDI views, providers and templates show. create loads classes
 * through this class's loader and HeadlessProject.create, and find resolves CLASS#member targets.
 * files and written compare the project folder before and after an action, so only new or changed
 * files are printed.
 */
final class ToolWindowCommands {
  /**
   * Sorts children by weight, then text, then location, with a null text taken as empty, so the
   * printed tree does not depend on the order getChildren returns.
   */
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
      // Every option must contain '='. A key with a dot is set in the registry; any other key
      // whose value is off is kept lower-cased as a word to match against toggle texts.
      String key = option.substring(0, option.indexOf('='));
      String value = option.substring(option.indexOf('=') + 1);
      if (key.contains(".")) Registry.setValue(key, value);
      else if (value.equals("off")) togglesOff.add(key.toLowerCase(Locale.ROOT));
    }
    StringBuilder out = new StringBuilder();
    for (Element registration : Main.registrations("library.toolWindow")) {
      String id = registration.getAttribute("id");
      LibrarySearchHelper searcher = (LibrarySearchHelper)create(registration.getAttribute("librarySearchClass"));
      boolean offered = searcher.isLibraryExists(project);
      out.append("tool window ").append(id).append(": ").append(offered ? "offered" : "not offered").append('\n');
      if (!offered) continue;
      // Unlike the platform, where ToolWindow is an interface, the window here is built from its
      // id alone.
      ToolWindow toolWindow = new ToolWindow(id);
      ((ToolWindowFactory)create(registration.getAttribute("factoryClass"))).createToolWindowContent(project, toolWindow);
      FrameworkToolWindowViewBase view = (FrameworkToolWindowViewBase)toolWindow.getContentManager().getContentsList().get(0).getComponent();
      AnActionEvent event = new AnActionEvent(dataId -> null, new com.intellij.openapi.actionSystem.Presentation());
      out.append("gear:\n");
      for (AnAction action : view.getGearActions().getChildActionsOrStubs()) {
        String text = action.getTemplatePresentation().getText();
        if (action instanceof ToggleAction toggle) {
          // Matching is a lower-case substring test, so the option Libraries=off switches off a
          // toggle whose text is "Show libraries".
          if (togglesOff.stream().anyMatch(word -> text.toLowerCase(Locale.ROOT).contains(word))) toggle.setSelected(event, false);
          out.append("  [").append(toggle.isSelected(event) ? 'x' : ' ').append("] ").append(text).append('\n');
        }
      }
      AbstractTreeBuilder builder = view.getBuilder();
      out.append("tree:\n");
      List<SimpleNode> beans = new ArrayList<>();
      dump((SimpleNode)builder.getTreeStructure().getRootElement(), 1, out, beans);
      // Only AnnotatedMembersNode nodes are collected as beans, so a tree without them gets no
      // selection or navigation line.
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
    // The CDI path is asked for from the class's name identifier rather than the class element
    // itself.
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
      // The status is printed for every provider, but beans are listed only for providers that
      // report AVAILABLE.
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
        // The parentType check means isApplicable and getElements only get models of the
        // container's declared parent type; when parentType gives Object.class, any model passes.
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
    // Reached when no directly implemented ContainerElementsProvider has a plain class as its
    // first argument.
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
    // Every object passed here must carry @Presentation, and a new provider instance is made on
    // each call.
    return (PresentationProvider)create(annotation.provider().getName());
  }

  /**
   * {@code beans-xml}: the beans.xml models of the module with their root values, then for each XML file of the
   * module whether it is a beans.xml, the schema the schema providers give for its namespace, and whether the file is
   * valid against it.
   */
  @SuppressWarnings("unchecked")
  static String beansXml(HeadlessProject project) throws Exception {
    Object manager = project.getService(Class.forName("com.intellij.cdi.model.CdiBeansXmlDomModelManager"));
    Method getAllModels = manager.getClass().getMethod("getAllModels", Module.class);
    Method isBeansXml = manager.getClass().getMethod("isBeansXml", XmlFile.class);
    StringBuilder out = new StringBuilder();
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      List<DomModel<?>> models = (List<DomModel<?>>)getAllModels.invoke(manager, module);
      out.append("module ").append(module.getName()).append(": ").append(models.size()).append(" beans.xml model(s)\n");
      for (DomModel<?> model : models) {
        for (DomFileElement<?> root : model.getRoots()) {
          out.append("model of ").append(Main.path(project, root.getFile())).append(":\n");
          dumpDom(root.getRootElement(), 1, out);
        }
      }
      List<VirtualFile> xmlFiles = new ArrayList<>(FilenameIndex.getAllFilesByExt(project, "xml", module.getModuleContentScope()));
      xmlFiles.sort(Comparator.comparing(VirtualFile::getPath));
      for (VirtualFile virtualFile : xmlFiles) {
        XmlFile file = (XmlFile)PsiManager.getInstance(project).findFile(virtualFile);
        out.append("file ").append(Main.path(project, file)).append(": ").append((Boolean)isBeansXml.invoke(manager, file) ? "beans.xml" : "not a beans.xml").append('\n');
        for (XmlSchemaProvider provider : ExtensionPointName.<XmlSchemaProvider>create("com.intellij.xml.schemaProvider").getExtensionList()) {
          out.append("  ").append(schema(provider, file, module)).append('\n');
        }
      }
    }
    return out.toString();
  }

  private static String schema(XmlSchemaProvider provider, XmlFile file, Module module) {
    if (!provider.isAvailable(file)) return "schema provider not available";
    String namespace;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      namespace = factory.newDocumentBuilder().parse(new org.xml.sax.InputSource(new StringReader(file.getText()))).getDocumentElement().getNamespaceURI();
    }
    catch (Exception e) {
      return "not well-formed: " + e.getMessage();
    }
    // A root element without a namespace gives null, which String.valueOf turns into "null" before
    // the providers are asked.
    XmlFile schema = provider.getSchema(String.valueOf(namespace), module, file);
    if (schema == null) return "namespace " + namespace + ": no schema";
    String result = "namespace " + namespace + ": schema " + schema.getName();
    try {
      SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(new StreamSource(new StringReader(schema.getText())))
        .newValidator().validate(new StreamSource(new StringReader(file.getText())));
      return result + ", valid";
    }
    catch (SAXException | IOException e) {
      return result + ", invalid: " + e.getMessage();
    }
  }

  /** The values of a DOM element by its getters: attributes as name="text", tags as <name>text, each → its value. */
  private static void dumpDom(DomElement element, int depth, StringBuilder out) throws Exception {
    List<Method> getters = new ArrayList<>();
    // Only the first interface of the DOM element's class is read. Getters declared in
    // com.intellij.util.xml, such as those of DomElement itself, are left out, so only the model's
    // own children are walked.
    for (Method method : element.getClass().getInterfaces()[0].getMethods()) {
      if (method.getParameterCount() == 0 && method.getName().startsWith("get") && !method.getDeclaringClass().getPackageName().equals("com.intellij.util.xml")) {
        getters.add(method);
      }
    }
    getters.sort(Comparator.comparing(Method::getName));
    for (Method getter : getters) {
      Object value = getter.invoke(element);
      for (Object child : value instanceof List<?> list ? list : Collections.singletonList(value)) {
        if (!(child instanceof DomElement domChild)) continue;
        DomInvocationHandler handler = DomInvocationHandler.getHandler(domChild);
        if (!handler.exists()) continue;
        String name = handler.getXmlElementName();
        out.append("  ".repeat(depth));
        if (domChild instanceof GenericDomValue<?> domValue) {
          out.append(handler.isAttribute() ? name + "=\"" + domValue.getRawText() + "\"" : "<" + name + ">" + domValue.getStringValue())
            .append(" → ").append(describeValue(domValue.getValue())).append('\n');
        }
        else {
          out.append('<').append(name).append(">\n");
          dumpDom(domChild, depth + 1, out);
        }
      }
    }
  }

  private static String describeValue(Object value) {
    if (value == null) return "<unresolved>";
    if (value instanceof PsiClass psiClass) return "class " + psiClass.getQualifiedName();
    if (value instanceof PsiPackage psiPackage) return "package " + psiPackage.getQualifiedName();
    return value.toString();
  }

  /**
   * {@code new-beans-xml DIR}: for each action of the New menu, whether it is offered with the directory selected
   * in the project view and, if it is, what it writes when performed.
   */
  static String newBeansXml(HeadlessProject project, String directory) throws Exception {
    Path path = project.getBase().resolve(directory);
    PsiDirectory psiDirectory = PsiManager.getInstance(project).findDirectory(VirtualFile.of(path));
    if (psiDirectory == null) throw new IllegalArgumentException("no directory " + directory);
    IdeView view = () -> new PsiDirectory[]{psiDirectory};
    StringBuilder out = new StringBuilder();
    for (Element registration : Main.registrations("action")) {
      NodeList groups = registration.getElementsByTagName("add-to-group");
      // Only actions whose first add-to-group targets NewGroup are tried.
      if (groups.getLength() == 0 || !((Element)groups.item(0)).getAttribute("group-id").equals("NewGroup")) continue;
      AnAction action = (AnAction)create(registration.getAttribute("class"));
      AnActionEvent event = new AnActionEvent(dataId -> LangDataKeys.MODULE.is(dataId) ? project.getModule() : LangDataKeys.IDE_VIEW.is(dataId) ? view : null,
                                              new com.intellij.openapi.actionSystem.Presentation());
      action.update(event);
      boolean offered = event.getPresentation().isVisible() && event.getPresentation().isEnabled();
      out.append("New → ").append(action.getTemplatePresentation().getText()).append(" on ").append(directory).append(": ")
        .append(offered ? "offered" : "not offered").append('\n');
      if (!offered) continue;
      Map<Path, String> before = files(project);
      action.actionPerformed(event);
      written(project, before, out);
    }
    return out.toString();
  }

  /** {@code templates}: the file-template groups (title, icon), then the J2EE template each module would get for beans.xml. */
  static String templates(HeadlessProject project) throws Exception {
    StringBuilder out = new StringBuilder();
    for (FileTemplateGroupDescriptorFactory factory : ExtensionPointName.<FileTemplateGroupDescriptorFactory>create("com.intellij.fileTemplateGroup").getExtensionList()) {
      FileTemplateGroupDescriptor group = factory.getFileTemplatesDescriptor();
      out.append("group: ").append(group.getTitle()).append(", icon ").append(group.getIcon()).append('\n');
    }
    Method chooseFileTemplate = Class.forName("com.intellij.cdi.actions.CreateBeansXmlAction").getMethod("chooseFileTemplate", Module.class);
    for (Module module : ModuleManager.getInstance(project).getModules()) {
      String name = (String)chooseFileTemplate.invoke(null, module);
      out.append("module ").append(module.getName()).append(": ").append(name)
        .append(FileTemplateManager.getInstance(project).getJ2eeTemplate(name) == null ? " (missing)" : " (shipped)").append('\n');
    }
    return out.toString();
  }

  /**
   * {@code framework [create=off]}: each library-based framework type of the wizard with its group, dependencies,
   * library and options (those named switched off first, by a word of their text), then what adding it to the
   * module writes.
   */
  static String framework(HeadlessProject project, List<String> options) throws Exception {
    // Set before the configurables build their Swing components.
    System.setProperty("java.awt.headless", "true");
    StringBuilder out = new StringBuilder();
    for (LibraryBasedFrameworkType type : ExtensionPointName.<LibraryBasedFrameworkType>create("com.intellij.framework.type").getExtensionList()) {
      out.append("framework ").append(type.getId()).append(": ").append(type.getPresentableName()).append(", group ")
        .append(type.getParentGroup() == null ? "<none>" : type.getParentGroup().getPresentableName()).append('\n');
      FrameworkSupportInModuleProvider provider = type.createProvider();
      for (FrameworkSupportInModuleProvider.FrameworkDependency dependency : provider.getDependenciesFrameworkIds()) {
        out.append("depends on: ").append(dependency.getFrameworkId()).append(dependency.isOptional() ? " (optional)" : "").append('\n');
      }
      FrameworkSupportInModuleConfigurable configurable = provider.createConfigurable(new FrameworkSupportModel() {});
      DownloadableLibraryType library = configurable.createLibraryDescription().getDownloadableLibraryType();
      out.append("library: ").append(library.getLibraryCategoryName()).append(' ').append(library.getDetectionClassNames()).append('\n');
      List<AbstractButton> boxes = new ArrayList<>();
      buttons(configurable.createComponent(), boxes);
      for (AbstractButton box : boxes) {
        for (String option : options) {
          String word = option.substring(0, option.indexOf('=')).toLowerCase(Locale.ROOT);
          if (option.endsWith("=off") && box.getText().toLowerCase(Locale.ROOT).contains(word)) box.setSelected(false);
        }
        out.append("  [").append(box.isSelected() ? 'x' : ' ').append("] ").append(box.getText()).append('\n');
      }
      Map<Path, String> before = files(project);
      // Unlike the platform, where ModifiableRootModel and ModifiableModelsProvider are
      // interfaces, both are constructed directly here.
      configurable.addSupport(project.getModule(), new ModifiableRootModel(project.getModule()), new ModifiableModelsProvider());
      written(project, before, out);
    }
    return out.toString();
  }

  private static void buttons(java.awt.Component component, List<AbstractButton> result) {
    if (component instanceof AbstractButton button) result.add(button);
    if (component instanceof JComponent container) {
      for (java.awt.Component child : container.getComponents()) buttons(child, result);
    }
  }

  /** The text of each file of the project folder. */
  private static Map<Path, String> files(HeadlessProject project) throws IOException {
    Map<Path, String> result = new TreeMap<>();
    try (Stream<Path> files = Files.walk(project.getBase())) {
      for (Path file : (Iterable<Path>)files.filter(Files::isRegularFile)::iterator) result.put(file, Files.readString(file));
    }
    return result;
  }

  /** The files that are new or changed since {@code before}, each with its text. */
  private static void written(HeadlessProject project, Map<Path, String> before, StringBuilder out) throws IOException {
    boolean any = false;
    for (Map.Entry<Path, String> file : files(project).entrySet()) {
      // A new file has no earlier text, so before.get gives null and the file is printed. Deleted
      // files are not reported.
      if (file.getValue().equals(before.get(file.getKey()))) continue;
      out.append("wrote ").append(project.getBase().relativize(file.getKey())).append(":\n").append(file.getValue());
      any = true;
    }
    if (!any) out.append("wrote nothing\n");
  }

  /** A class by qualified name, or its method or field after '#'. */
  private static PsiElement find(HeadlessProject project, String target) {
    String className = target.contains("#") ? target.substring(0, target.indexOf('#')) : target;
    PsiClass psiClass = DiagramCommands.findClass(project, className);
    if (!target.contains("#")) return psiClass;
    String member = target.substring(target.indexOf('#') + 1);
    // The first overload found is used, and methods are searched before fields, so a method and a
    // field with the same name resolve to the method.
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
}
