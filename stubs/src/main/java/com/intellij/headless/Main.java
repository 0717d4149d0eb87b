// Stand-in of the IntelliJ Platform (headless host for the CDI plug-in): opens a project folder, loads the plug-in
// from the META-INF/plugin.xml on the class path, runs one command and prints what the IDE would show.
package com.intellij.headless;

import com.intellij.codeInspection.InspectionToolProvider;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.*;
import com.intellij.psi.search.FilenameIndex;
import com.sun.source.tree.CompilationUnitTree;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import javax.xml.parsers.DocumentBuilderFactory;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

public final class Main {
  private static final List<String> CLASS_ATTRIBUTES = List.of("implementation", "implementationClass", "instance");

  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: Main <project folder> inspect | fix <path> <line> <index>");
      System.exit(2);
    }
    System.out.print(run(Path.of(args[0]), Arrays.copyOfRange(args, 1, args.length)));
  }

  /** Opens the folder with the jars of the class path as its libraries, runs the command and returns what it prints. */
  public static String run(Path projectFolder, String... command) throws Exception {
    loadPlugins();
    List<Path> jars = Arrays.stream(System.getProperty("java.class.path").split(File.pathSeparator))
      .filter(p -> p.endsWith(".jar")).map(Path::of).toList();
    HeadlessProject project = new HeadlessProject(projectFolder, jars);
    return switch (command[0]) {
      case "inspect" -> inspect(project);
      case "fix" -> fix(project, command[1], Integer.parseInt(command[2]), Integer.parseInt(command[3]));
      case "gutter" -> EditorCommands.gutter(project, command.length > 1 && "dumb".equals(command[1]));
      case "unused" -> EditorCommands.unused(project);
      case "goto" -> EditorCommands.gotoSymbol(project, command.length > 1 ? command[1] : "");
      case "diagram" -> DiagramCommands.diagram(project, command);
      case "diagram-edge" -> DiagramCommands.diagramEdge(project, command);
      case "cdi-view" -> ToolWindowCommands.cdiView(project, Arrays.asList(command).subList(1, command.length));
      case "tree-path" -> ToolWindowCommands.treePath(project, command[1]);
      case "beans-window" -> ToolWindowCommands.beansWindow(project);
      case "structure" -> ToolWindowCommands.structure(project, command[1]);
      case "beans-xml" -> ToolWindowCommands.beansXml(project);
      case "new-beans-xml" -> ToolWindowCommands.newBeansXml(project, command[1]);
      case "templates" -> ToolWindowCommands.templates(project);
      case "framework" -> ToolWindowCommands.framework(project, Arrays.asList(command).subList(1, command.length));
      case "popup" -> ViewCommands.popup(project, command);
      case "beans" -> ViewCommands.beans(project, command);
      case "complete" -> EditorCommands.complete(project, command[1], Integer.parseInt(command[2]), Integer.parseInt(command[3]), command.length > 4 ? Integer.valueOf(command[4]) : null);
      default -> throw new IllegalArgumentException("unknown command: " + command[0]);
    };
  }

  /** Creates each extension that a plugin.xml on the class path declares. */
  static void loadPlugins() throws Exception {
    ExtensionPointName.clearExtensions();
    for (Element extensions : registrations("extensions")) {
      String namespace = extensions.getAttribute("defaultExtensionNs");
      for (Node node = extensions.getFirstChild(); node != null; node = node.getNextSibling()) {
        if (!(node instanceof Element extension)) continue;
        if (extension.getTagName().equals("registryKey")) Registry.addKey(extension.getAttribute("key"), extension.getAttribute("defaultValue"));
        if (extension.getTagName().equals("projectService")) {
          String implementation = extension.getAttribute("serviceImplementation");
          String serviceInterface = extension.hasAttribute("serviceInterface") ? extension.getAttribute("serviceInterface") : implementation;
          HeadlessProject.registerService(Class.forName(serviceInterface, true, Main.class.getClassLoader()),
                                          Class.forName(implementation, true, Main.class.getClassLoader()));
          continue;
        }
        // Only these three attributes name a class, so an extension declared any other way is not
        // registered. Each one is created here, at load, where IntelliJ creates extensions when
        // they are first requested.
        for (String attribute : CLASS_ATTRIBUTES) {
          if (extension.hasAttribute(attribute)) {
            Class<?> implementation = Class.forName(extension.getAttribute(attribute), true, Main.class.getClassLoader());
            ExtensionPointName.registerExtension(namespace + "." + extension.getTagName(), HeadlessProject.create(implementation, null));
            break;
          }
        }
      }
    }
  }

  /** The elements with the tag in each plugin.xml on the class path. */
  static List<Element> registrations(String tag) throws Exception {
    List<Element> result = new ArrayList<>();
    Enumeration<URL> descriptors = Main.class.getClassLoader().getResources("META-INF/plugin.xml");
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

  /** The inspections of the plug-ins: registered one by one, and listed by inspection tool providers. */
  static List<LocalInspectionTool> inspections() throws ReflectiveOperationException {
    List<LocalInspectionTool> tools = new ArrayList<>(ExtensionPointName.<LocalInspectionTool>create("com.intellij.localInspection").getExtensionList());
    for (InspectionToolProvider provider : ExtensionPointName.<InspectionToolProvider>create("com.intellij.inspectionToolProvider").getExtensionList()) {
      for (Class<?> inspectionClass : provider.getInspectionClasses()) tools.add((LocalInspectionTool)inspectionClass.getConstructor().newInstance());
    }
    return tools;
  }

  /** Each problem of each inspection in the project's Java and XML files: its place, inspection and descriptor. */
  static List<Problem> problems(HeadlessProject project) throws ReflectiveOperationException {
    List<PsiFile> files = new ArrayList<>();
    for (CompilationUnitTree unit : project.getModel().units) files.add(project.getModel().file(unit));
    PsiManager psiManager = PsiManager.getInstance(project);
    for (VirtualFile xml : FilenameIndex.getAllFilesByExt(project, "xml", project.getModule().getModuleContentScope())) {
      files.add(psiManager.findFile(xml));
    }
    List<Problem> problems = new ArrayList<>();
    for (LocalInspectionTool tool : inspections()) {
      for (PsiFile file : files) {
        ProblemsHolder holder = new ProblemsHolder(file);
        PsiElementVisitor visitor = tool.buildVisitor(holder, false);
        visitor.visitFile(file);
        if (file instanceof PsiJavaFile javaFile) {
          for (PsiClass psiClass : javaFile.getClasses()) visit(psiClass, visitor);
        }
        for (ProblemDescriptor problem : holder.getResults()) {
          problems.add(new Problem(path(project, file), line(problem.getPsiElement()), tool.getShortName(), problem));
        }
      }
    }
    problems.sort(Comparator.comparing(Problem::path).thenComparingInt(Problem::line));
    return problems;
  }

  record Problem(String path, int line, String inspection, ProblemDescriptor descriptor) {
  }

  /** One line a problem, each quick fix under it with its index, then the count. */
  static String inspect(HeadlessProject project) throws ReflectiveOperationException {
    List<Problem> problems = problems(project);
    StringBuilder out = new StringBuilder();
    for (Problem problem : problems) {
      out.append(problem.path()).append(':').append(problem.line()).append(": [").append(problem.inspection()).append("] ")
        .append(problem.descriptor().getDescriptionTemplate()).append('\n');
      List<LocalQuickFix> fixes = problem.descriptor().getFixes();
      for (int i = 0; i < fixes.size(); i++) out.append("  fix ").append(i).append(": ").append(fixes.get(i).getName()).append('\n');
    }
    return out.append(problems.size()).append(problems.size() == 1 ? " problem\n" : " problems\n").toString();
  }

  /** Applies the quick fix with the index among those of the problems at the file's line; prints the files it wrote. */
  static String fix(HeadlessProject project, String path, int line, int index) throws ReflectiveOperationException {
    List<ProblemDescriptor> descriptors = new ArrayList<>();
    List<LocalQuickFix> fixes = new ArrayList<>();
    for (Problem problem : problems(project)) {
      if (problem.path().equals(path) && problem.line() == line) {
        for (LocalQuickFix fix : problem.descriptor().getFixes()) {
          descriptors.add(problem.descriptor());
          fixes.add(fix);
        }
      }
    }
    if (index < 0 || index >= fixes.size()) return "no fix " + index + " at " + path + ":" + line + "\n";
    fixes.get(index).applyFix(project, descriptors.get(index));
    StringBuilder out = new StringBuilder("applied: " + fixes.get(index).getName() + "\n");
    for (Path written : project.getWritten()) out.append("wrote ").append(project.getBase().relativize(written)).append('\n');
    return out.toString();
  }

  private static void visit(PsiClass psiClass, PsiElementVisitor visitor) {
    // Only the class, its methods, its fields and its inner classes reach the visitor, where
    // IntelliJ walks every element of the file, including method bodies. The calls go straight to
    // visitElement rather than through accept, so a JavaElementVisitor's visitClass, visitMethod
    // or visitField is not reached unless its visitElement passes the call on.
    visitor.visitElement(psiClass);
    for (PsiMethod method : psiClass.getMethods()) visitor.visitElement(method);
    for (PsiField field : psiClass.getFields()) visitor.visitElement(field);
    for (PsiClass inner : psiClass.getInnerClasses()) visit(inner, visitor);
  }

  /** The project's Java file at the path below the project folder, or null. */
  static PsiFile javaFile(HeadlessProject project, String path) {
    return PsiManager.getInstance(project).findFile(VirtualFile.of(project.getBase().resolve(path).normalize()));
  }

  /** The offset of the 1-based line and column in the text. */
  static int offset(String text, int line, int column) {
    int offset = 0;
    for (int i = 1; i < line; i++) {
      offset = text.indexOf('\n', offset) + 1;
      if (offset == 0) throw new IllegalArgumentException("no line " + line);
    }
    return offset + column - 1;
  }

  static String path(HeadlessProject project, PsiFile file) {
    return project.getBase().relativize(file.getVirtualFile().toNioPath()).toString();
  }

  /** The 1-based line of the element in its file. */
  static int line(PsiElement element) {
    TextRange range = element.getTextRange();
    int offset = range == null ? 0 : Math.max(range.getStartOffset(), 0);
    String text = element.getContainingFile().getText();
    int line = 1;
    for (int i = 0; i < offset && i < text.length(); i++) {
      if (text.charAt(i) == '\n') line++;
    }
    return line;
  }
}
