// Stand-in of the IntelliJ Platform (headless host for the CDI plug-in): the Diagrams framework's gestures, printed.
package com.intellij.headless;

import com.intellij.diagram.DiagramCategory;
import com.intellij.diagram.DiagramColorManager;
import com.intellij.diagram.DiagramColorManagerBase;
import com.intellij.diagram.DiagramDataModel;
import com.intellij.diagram.DiagramEdge;
import com.intellij.diagram.DiagramNode;
import com.intellij.diagram.DiagramNodeContentManager;
import com.intellij.diagram.DiagramProvider;
import com.intellij.diagram.DiagramRelationshipInfo;
import com.intellij.diagram.DiagramRelationshipInfoAdapter;
import com.intellij.diagram.DiagramVfsResolver;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.ui.JBColor;

import javax.lang.model.element.TypeElement;
import java.awt.Color;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

/** {@code diagram CLASS [CATEGORY=off …]} and {@code diagram-edge CLASS FROM TO N}. */
final class DiagramCommands {
  private static final Map<Color, String> COLOR_NAMES = new LinkedHashMap<>();

  static {
    COLOR_NAMES.put(DiagramColorManager.NODE_HEADER_COLOR, "default");
    COLOR_NAMES.put(DiagramColorManagerBase.DEFAULT_EDGE_COLOR, "default");
    COLOR_NAMES.put(JBColor.LIGHT_GRAY, "light gray");
    COLOR_NAMES.put(JBColor.BLUE.darker(), "dark blue");
    COLOR_NAMES.put(JBColor.GRAY, "gray");
    COLOR_NAMES.put(JBColor.RED.darker(), "dark red");
  }

  private DiagramCommands() {
  }

  /** The registered diagram provider: {@code com.intellij.diagram.Provider} in plugin.xml. */
  @SuppressWarnings("unchecked")
  static <T> DiagramProvider<T> provider() {
    // Only the first registered provider is used, whereas the IDE's "Show Diagram" offers every
    // registered diagram provider for the user to choose from.
    List<DiagramProvider<?>> providers = ExtensionPointName.<DiagramProvider<?>>create("com.intellij.diagram.Provider").getExtensionList();
    if (providers.isEmpty()) throw new IllegalStateException("no diagram provider registered");
    return (DiagramProvider<T>)providers.get(0);
  }

  /** A class of the project by qualified name, or a source class by short name. */
  static PsiClass findClass(HeadlessProject project, String name) {
    PsiClass psiClass = JavaPsiFacade.getInstance(project).findClass(name, GlobalSearchScope.allScope(project));
    if (psiClass != null) return psiClass;
    for (TypeElement type : project.getModel().sourceClasses) {
      if (type.getSimpleName().contentEquals(name)) return (PsiClass)project.getModel().psi(type);
    }
    throw new IllegalArgumentException("no class " + name);
  }

  /** The model as "Show Diagram" makes it for the class: the element manager's element, the categories set, refreshed. */
  static <T> DiagramDataModel<T> model(HeadlessProject project, DiagramProvider<T> provider, String className, List<String> settings) {
    PsiClass psiClass = findClass(project, className);
    // This data context answers only PSI_ELEMENT, with the class, and gives null for every other
    // key; the IDE's data context also answers keys such as PROJECT.
    T element = provider.getElementManager().findInDataContext(id -> CommonDataKeys.PSI_ELEMENT.is(id) ? psiClass : null);
    DiagramNodeContentManager categories = provider.getNodeContentManager();
    for (String setting : settings) {
      String[] parts = setting.split("=", 2);
      DiagramCategory category = Arrays.stream(categories.getContentCategories()).filter(c -> key(c.getName()).equals(key(parts[0])))
        .findFirst().orElseThrow(() -> new IllegalArgumentException("no category " + parts[0]));
      categories.setCategoryEnabled(category, !"off".equals(parts[1]));
    }
    DiagramDataModel<T> model = provider.createDataModel(project, element, null, null);
    model.refreshDataModel();
    return model;
  }

  private static String key(String name) { return name.replaceAll("[^A-Za-z]", "").toLowerCase(Locale.ROOT); }

  static String diagram(HeadlessProject project, String[] command) {
    DiagramProvider<Object> provider = provider();
    DiagramDataModel<Object> model = model(project, provider, command[1], Arrays.asList(command).subList(2, command.length));
    StringBuilder out = new StringBuilder();
    DiagramCategory[] categories = provider.getNodeContentManager().getContentCategories();
    out.append(provider.getPresentableName()).append(" of ").append(command[1]).append(", categories:");
    for (DiagramCategory category : categories) {
      out.append(' ').append(category.getName()).append(provider.getNodeContentManager().isCategoryEnabled(category) ? "=on" : "=off");
    }
    return out.append('\n').append(dump(project, provider, model)).toString();
  }

  /** The nodes and the edges, sorted. */
  static <T> String dump(HeadlessProject project, DiagramProvider<T> provider, DiagramDataModel<T> model) {
    DiagramVfsResolver<T> resolver = provider.getVfsResolver();
    List<String> nodes = new ArrayList<>();
    for (DiagramNode<T> node : model.getNodes()) {
      String qualifiedName = resolver.getQualifiedName(node.getIdentifyingElement());
      boolean resolves = node.getIdentifyingElement().equals(resolver.resolveElementByFQN(qualifiedName, project));
      // The header colour is asked for with a null builder, where the IDE passes the builder of
      // the open diagram.
      nodes.add("node " + model.getNodeName(node) + ": " + element(node.getIdentifyingElement()) + ", header "
                + color(provider.getColorManager().getNodeHeaderColor(null, node)) + ", saved as " + qualifiedName
                + (resolves ? " (restores the same)" : " (restores another)"));
    }
    List<String> edges = new ArrayList<>();
    for (DiagramEdge<T> edge : model.getEdges()) edges.add(edge(model, provider, edge));
    Collections.sort(nodes);
    Collections.sort(edges);
    StringBuilder out = new StringBuilder();
    out.append(nodes.size()).append(" nodes\n");
    for (String node : nodes) out.append("  ").append(node).append('\n');
    out.append(edges.size()).append(" edges\n");
    for (String edge : edges) out.append("  ").append(edge).append('\n');
    return out.toString();
  }

  static <T> String edge(DiagramDataModel<T> model, DiagramProvider<T> provider, DiagramEdge<T> edge) {
    DiagramRelationshipInfo info = edge.getRelationship();
    String label = edge.getName() == null ? "" : edge.getName().replace("<br>", " ").replaceAll("<[^>]*>", "").trim();
    Object kind = call(edge, "getDependencyType");
    return (kind != null ? kind : edge.getClass().getSimpleName()) + " " + model.getNodeName(edge.getSource()) + " -> "
           + model.getNodeName(edge.getTarget()) + ", label \"" + label + "\", " + info.getLineType() + ", start arrow "
           + (info.getStartArrow() == DiagramRelationshipInfoAdapter.STANDARD ? "STANDARD"
              : info.getStartArrow() == DiagramRelationshipInfoAdapter.DELTA ? "DELTA" : "none")
           + ", colour " + color(provider.getColorManager().getEdgeColor(edge));
  }

  /** The element of a diagram element (its {@code getIdentifyingElement()}): a class, a member or a call. */
  static String element(Object diagramElement) {
    Object element = call(diagramElement, "getIdentifyingElement");
    if (element instanceof PsiClass psiClass) return psiClass.getQualifiedName();
    if (element instanceof PsiMember member) {
      PsiClass owner = member.getContainingClass();
      return (owner == null ? "" : owner.getName() + ".") + member.getName() + (member instanceof PsiMethod ? "()" : "");
    }
    return element instanceof PsiElement psi ? psi.getText() : String.valueOf(element);
  }

  static String color(Color color) {
    if (color == null) return "none";
    String name = COLOR_NAMES.get(color);
    return name != null ? name : String.format("#%06x", color.getRGB() & 0xFFFFFF);
  }

  /** A public no-argument method of the plug-in's object, if it has one. */
  static Object call(Object object, String method) {
    try {
      return object.getClass().getMethod(method).invoke(object);
    }
    catch (NoSuchMethodException e) {
      return null;
    }
    catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Draws an edge from node FROM to node TO (by name) and answers the choice dialog with N. */
  static String diagramEdge(HeadlessProject project, String[] command) throws IOException {
    DiagramProvider<Object> provider = provider();
    DiagramDataModel<Object> model = model(project, provider, command[1], List.of());
    DiagramNode<Object> from = node(model, command[2]);
    DiagramNode<Object> to = node(model, command[3]);
    StringBuilder out = new StringBuilder();
    if (!provider.getEdgeCreationPolicy().acceptSource(from) || !provider.getEdgeCreationPolicy().acceptTarget(to)) {
      return "an edge from " + command[2] + " to " + command[3] + " is not accepted\n";
    }
    Map<Path, String> before = new HashMap<>();
    project.getModel().units.forEach(u -> before.put(Path.of(u.getSourceFile().toUri()), PsiImpl.source(u)));
    int written = project.getWritten().size();
    Messages.setChooseAnswer(Integer.parseInt(command[4]));
    DiagramEdge<Object> edge = model.createEdge(from, to);
    List<String> offered = Messages.getOffered();
    if (offered.isEmpty()) out.append("no kinds offered\n");
    for (int i = 0; i < offered.size(); i++) out.append("kind ").append(i).append(": ").append(offered.get(i)).append('\n');
    for (Path file : new LinkedHashSet<>(project.getWritten().subList(written, project.getWritten().size()))) {
      out.append("wrote ").append(project.getBase().relativize(file)).append('\n').append(changedLines(before.get(file), Files.readString(file)));
    }
    return out.append(edge == null ? "no new edge\n" : "new edge " + edge(model, provider, edge) + "\n").toString();
  }

  private static <T> DiagramNode<T> node(DiagramDataModel<T> model, String name) {
    return model.getNodes().stream().filter(n -> model.getNodeName(n).equals(name) || element(n.getIdentifyingElement()).equals(name))
      .findFirst().orElseThrow(() -> new IllegalArgumentException("no node " + name));
  }

  /** The lines between the common first and last lines: "- " before, "+ " after. */
  static String changedLines(String before, String after) {
    List<String> old = before == null ? List.of() : List.of(before.split("\n", -1));
    List<String> now = List.of(after.split("\n", -1));
    int start = 0;
    while (start < old.size() && start < now.size() && old.get(start).equals(now.get(start))) start++;
    int end = 0;
    while (end < old.size() - start && end < now.size() - start && old.get(old.size() - 1 - end).equals(now.get(now.size() - 1 - end))) end++;
    StringBuilder out = new StringBuilder();
    for (String line : old.subList(start, old.size() - end)) out.append("- ").append(line).append('\n');
    for (String line : now.subList(start, now.size() - end)) out.append("+ ").append(line).append('\n');
    return out.toString();
  }
}
