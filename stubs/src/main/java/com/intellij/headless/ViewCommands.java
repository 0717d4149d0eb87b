// Stand-in of the IntelliJ Platform (headless host for the CDI plug-in): the bean dependencies popup and the beans
// list panels, printed.
package com.intellij.headless;

import com.intellij.codeInsight.actions.CodeInsightAction;
import com.intellij.codeInsight.documentation.DocumentationComponent;
import com.intellij.diagram.DiagramBuilder;
import com.intellij.diagram.DiagramProvider;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.ToggleAction;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.view.EdgeRealizer;
import com.intellij.openapi.graph.view.Graph2DView;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.psi.PsiFile;
import com.intellij.ui.FinderRecursivePanel;
import com.intellij.uml.components.UmlGraphZoomableViewport;
import org.w3c.dom.Element;

import javax.swing.JComponent;
import javax.swing.JLabel;
import java.awt.Component;
import java.awt.Container;
import java.util.*;

/** {@code popup PATH LINE COLUMN} and {@code beans [MODULE] [TOGGLE=off …] [select NAME]}. */
final class ViewCommands {
  private static final String PANEL = "com.intellij.cdi.view.CdiBeansRecursivePanel";
  private static final String DIAGRAM_PANEL = "com.intellij.cdi.view.CdiBeansDiagramRecursivePanel";

  private ViewCommands() {
  }

  /** The editor actions of plugin.xml ({@code <action class=…>} that are code insight actions). */
  static List<CodeInsightAction> editorActions() throws Exception {
    List<CodeInsightAction> actions = new ArrayList<>();
    for (Element registration : Main.registrations("action")) {
      Class<?> actionClass = Class.forName(registration.getAttribute("class"), true, ViewCommands.class.getClassLoader());
      if (CodeInsightAction.class.isAssignableFrom(actionClass)) actions.add((CodeInsightAction)HeadlessProject.create(actionClass, null));
    }
    return actions;
  }

  static String popup(HeadlessProject project, String[] command) throws Exception {
    PsiFile file = Main.javaFile(project, command[1]);
    if (file == null) throw new IllegalArgumentException("no Java file " + command[1]);
    HeadlessEditor editor = new HeadlessEditor(project, file, Main.offset(file.getText(), Integer.parseInt(command[2]), Integer.parseInt(command[3])));
    // This context answers only PROJECT, EDITOR and PSI_FILE and gives null for every other key,
    // whereas the IDE's editor data context also supplies keys such as the virtual file and the
    // caret; an action that reads another key sees null here.
    DataContext context = id -> CommonDataKeys.PROJECT.is(id) ? project : CommonDataKeys.EDITOR.is(id) ? editor
                                : CommonDataKeys.PSI_FILE.is(id) ? file : null;
    StringBuilder out = new StringBuilder();
    for (CodeInsightAction action : editorActions()) {
      AnActionEvent event = new AnActionEvent(context, new Presentation());
      action.update(event);
      if (!event.getPresentation().isEnabled() || !event.getPresentation().isVisible()) {
        out.append(event.getPresentation().getText()).append(": not offered\n");
        continue;
      }
      action.actionPerformed(event);
      JBPopup popup = JBPopupFactory.getInstance().takeShown();
      out.append(event.getPresentation().getText()).append(": ");
      out.append(popup == null ? "no popup\n" : "popup \"" + popup.getTitle() + "\"\n" + graph(popup.getContent()));
    }
    return out.toString();
  }

  /** The nodes (renderer texts, tooltip) and edges (label, line, colour, arrows, tooltip) of the graph in the component. */
  @SuppressWarnings("unchecked")
  static String graph(JComponent content) {
    Graph2DView.ViewComponent viewComponent = find(content, Graph2DView.ViewComponent.class);
    if (viewComponent == null || !(viewComponent.getView().getOwner() instanceof GraphBuilder<?, ?>)) return "no graph\n";
    GraphBuilder<Object, Object> builder = (GraphBuilder<Object, Object>)viewComponent.getView().getOwner();
    List<String> nodes = new ArrayList<>();
    for (Node node : builder.getGraph().getNodeArray()) {
      NodeRealizer realizer = builder.getGraph().getRealizer(node);
      List<String> texts = new ArrayList<>();
      labels(realizer.getRenderer().getRendererComponent(realizer), texts);
      nodes.add("node " + String.join(" | ", texts) + (realizer.isSelected() ? " (selected)" : "") + ", tooltip \""
                + plain(builder.getGraphPresentationModel().getNodeTooltip(builder.getNodeObject(node))) + "\"");
    }
    List<String> edges = new ArrayList<>();
    for (Object edge : builder.getEdgeObjects()) {
      EdgeRealizer realizer = builder.getEdgeRealizer(edge);
      edges.add("edge " + builder.getNodeName(builder.getGraphDataModel().getSourceNode(edge)) + " -> "
                + builder.getNodeName(builder.getGraphDataModel().getTargetNode(edge)) + ", label \""
                + builder.getGraphDataModel().getEdgeName(edge).trim() + "\", " + realizer.getLineType() + ", colour "
                + DiagramCommands.color(realizer.getLineColor()) + ", arrows " + realizer.getSourceArrow() + "/" + realizer.getTargetArrow()
                + ", tooltip \"" + plain(builder.getGraphPresentationModel().getEdgeTooltip(edge)) + "\"");
    }
    Collections.sort(nodes);
    Collections.sort(edges);
    StringBuilder out = new StringBuilder();
    for (String node : nodes) out.append("  ").append(node).append('\n');
    for (String edge : edges) out.append("  ").append(edge).append('\n');
    return out.toString();
  }

  /** The text a tooltip shows: an HTML one ({@code <html>…}) without its tags and with its entities resolved. */
  private static String plain(String html) {
    if (html == null) return "";
    String text = !html.startsWith("<html>") ? html : html.replace("<br>", " ").replaceAll("<[^>]*>", "")
      .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    return text.replaceAll("\\s+", " ").trim();
  }

  private static void labels(Component component, List<String> texts) {
    if (component instanceof JLabel label && label.getText() != null && !label.getText().isEmpty()) texts.add(label.getText());
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) labels(child, texts);
    }
  }

  private static <T> T find(Component component, Class<T> aClass) {
    if (aClass.isInstance(component)) return aClass.cast(component);
    if (component instanceof Container container) {
      for (Component child : container.getComponents()) {
        T found = find(child, aClass);
        if (found != null) return found;
      }
    }
    return null;
  }

  static String beans(HeadlessProject project, String[] command) throws Exception {
    List<String> args = new ArrayList<>(Arrays.asList(command).subList(1, command.length));
    Module module = null;
    if (!args.isEmpty() && !args.get(0).contains("=") && !args.get(0).equals("select")) {
      String name = args.remove(0);
      if (!project.getModule().getName().equals(name)) throw new IllegalArgumentException("no module " + name);
      module = project.getModule();
    }
    String selected = null;
    int select = args.indexOf("select");
    if (select >= 0) {
      selected = args.get(select + 1);
      args = args.subList(0, select);
    }
    Map<String, Boolean> toggles = new LinkedHashMap<>();
    for (String arg : args) toggles.put(arg.split("=")[0].toLowerCase(Locale.ROOT), !arg.endsWith("=off"));
    FinderRecursivePanel<Module> root = new FinderRecursivePanel<>(project, "CDI") {
      @Override
      protected List<Module> getListItems() { return List.of(project.getModule()); }

      @Override
      protected String getItemText(Module item) { return item.getName(); }

      @Override
      protected boolean hasChildren(Module item) { return true; }

      @Override
      protected JComponent createRightComponent(Module item) { return null; }
    };
    DefaultActionGroup actions = new DefaultActionGroup();
    FinderRecursivePanel<Object> panel = createPanel(toggles.containsKey("graph"), root, module, actions);
    panel.updatePanel();
    StringBuilder out = new StringBuilder("toggles:");
    for (AnAction action : actions.getChildActionsOrStubs()) {
      if (!(action instanceof ToggleAction toggle)) continue;
      // Each toggle is set and updated through an event whose data context gives null for every
      // key, unlike the IDE, where a toolbar action's event carries the data context of the panel
      // it sits on.
      AnActionEvent event = new AnActionEvent(id -> null, new Presentation());
      String key = action.getClass().getSimpleName().replaceAll("^Show|Action$", "").toLowerCase(Locale.ROOT);
      if (toggles.containsKey(key)) toggle.setSelected(event, toggles.get(key));
      toggle.update(event);
      out.append(' ').append(event.getPresentation().getText()).append(toggle.isSelected(event) ? "=on" : "=off");
    }
    out.append('\n').append(list(panel, "  "));
    if (selected != null) {
      int index = -1;
      for (int i = 0; i < panel.getItems().size() && index < 0; i++) {
        if (panel.itemText(i).equals(selected)) index = i;
      }
      if (index < 0) return out.append("no item ").append(selected).append('\n').toString();
      panel.setSelectedValue(panel.getItems().get(index));
      out.append("selected ").append(selected).append(", right side:\n").append(right(project, panel.getSecondComponent()));
    }
    return out.toString();
  }

  @SuppressWarnings("unchecked")
  private static FinderRecursivePanel<Object> createPanel(boolean graph, FinderRecursivePanel<?> parent, Module module,
                                                          DefaultActionGroup actions) throws Exception {
    Class<?> panelClass = Class.forName(graph ? DIAGRAM_PANEL : PANEL, true, ViewCommands.class.getClassLoader());
    for (var constructor : panelClass.getConstructors()) {
      Object[] arguments = graph ? new Object[]{parent, module, actions, DiagramCommands.provider()} : new Object[]{parent, module, actions};
      if (constructor.getParameterCount() == arguments.length) return (FinderRecursivePanel<Object>)constructor.newInstance(arguments);
    }
    throw new IllegalStateException("cannot create " + panelClass.getName());
  }

  /** Each item's cell as the list draws it; "&gt;" marks an item with children. */
  private static String list(FinderRecursivePanel<?> panel, String indent) {
    StringBuilder out = new StringBuilder();
    for (int i = 0; i < panel.getItems().size(); i++) {
      out.append(indent).append(panel.renderItem(i).toString().trim()).append(panel.itemHasChildren(i) ? "  >" : "").append('\n');
    }
    return out.append(indent).append(panel.getItems().size()).append(" items\n").toString();
  }

  /** What the right side shows: the next list, a documentation, or a diagram. */
  private static String right(HeadlessProject project, JComponent component) {
    if (component == null) return "  nothing\n";
    if (component instanceof FinderRecursivePanel<?> panel) return list(panel, "  ");
    if (component instanceof DocumentationComponent documentation) {
      return "  documentation of " + DiagramCommands.element(new Object() {
        public Object getIdentifyingElement() { return documentation.getElement(); }
      }) + "\n";
    }
    UmlGraphZoomableViewport viewport = find(component, UmlGraphZoomableViewport.class);
    if (viewport != null) {
      DiagramBuilder builder = viewport.getBuilder();
      return "  diagram\n" + DiagramCommands.dump(project, (DiagramProvider<Object>)builder.getProvider(),
                                                  (com.intellij.diagram.DiagramDataModel<Object>)builder.getDataModel()).indent(2);
    }
    return "  " + component.getClass().getSimpleName() + "\n";
  }
}
