// Stand-in of the IntelliJ Platform (headless host for the CDI plug-in): opens a project folder, loads the plug-in
// from the META-INF/plugin.xml on the class path, runs one command and prints what the IDE would show.
package com.intellij.headless;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.*;
import com.sun.source.tree.CompilationUnitTree;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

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
  private static final List<String> CLASS_ATTRIBUTES = List.of("implementation", "implementationClass", "serviceImplementation", "instance");

  public static void main(String[] args) throws Exception {
    if (args.length < 2) {
      System.err.println("usage: Main <project folder> inspect");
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
      default -> throw new IllegalArgumentException("unknown command: " + command[0]);
    };
  }

  /** Creates each extension that a plugin.xml on the class path declares. */
  static void loadPlugins() throws Exception {
    ExtensionPointName.clearExtensions();
    Enumeration<URL> descriptors = Main.class.getClassLoader().getResources("META-INF/plugin.xml");
    while (descriptors.hasMoreElements()) {
      Document document;
      try (InputStream in = descriptors.nextElement().openStream()) {
        document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
      }
      var extensionLists = document.getElementsByTagName("extensions");
      for (int i = 0; i < extensionLists.getLength(); i++) {
        Element extensions = (Element)extensionLists.item(i);
        String namespace = extensions.getAttribute("defaultExtensionNs");
        for (Node node = extensions.getFirstChild(); node != null; node = node.getNextSibling()) {
          if (!(node instanceof Element extension)) continue;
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
  }

  /** Runs every registered inspection on the project's Java files; one line a problem, then a count. */
  static String inspect(HeadlessProject project) {
    List<String[]> problems = new ArrayList<>();
    List<LocalInspectionTool> tools = ExtensionPointName.<LocalInspectionTool>create("com.intellij.localInspection").getExtensionList();
    for (CompilationUnitTree unit : project.getModel().units) {
      PsiFile file = project.getModel().file(unit);
      for (LocalInspectionTool tool : tools) {
        ProblemsHolder holder = new ProblemsHolder(file);
        PsiElementVisitor visitor = tool.buildVisitor(holder, false);
        visitor.visitFile(file);
        if (file instanceof PsiJavaFile javaFile) {
          for (PsiClass psiClass : javaFile.getClasses()) visit(psiClass, visitor);
        }
        for (ProblemDescriptor problem : holder.getResults()) {
          problems.add(new String[]{location(project, problem.getPsiElement()), tool.getShortName(), problem.getDescriptionTemplate()});
        }
      }
    }
    problems.sort(Comparator.<String[], String>comparing(p -> p[0].substring(0, p[0].lastIndexOf(':')))
                    .thenComparingInt(p -> Integer.parseInt(p[0].substring(p[0].lastIndexOf(':') + 1))));
    StringBuilder out = new StringBuilder();
    for (String[] problem : problems) out.append(problem[0]).append(": [").append(problem[1]).append("] ").append(problem[2]).append('\n');
    return out.append(problems.size()).append(problems.size() == 1 ? " problem\n" : " problems\n").toString();
  }

  private static void visit(PsiClass psiClass, PsiElementVisitor visitor) {
    visitor.visitElement(psiClass);
    for (PsiMethod method : psiClass.getMethods()) visitor.visitElement(method);
    for (PsiField field : psiClass.getFields()) visitor.visitElement(field);
    for (PsiClass inner : psiClass.getInnerClasses()) visit(inner, visitor);
  }

  /** The element's file, relative to the project folder, and its 1-based line. */
  static String location(HeadlessProject project, PsiElement element) {
    PsiFile file = element.getContainingFile();
    String path = project.getBase().relativize(file.getVirtualFile().toNioPath()).toString();
    TextRange range = element.getTextRange();
    int offset = range == null ? 0 : Math.max(range.getStartOffset(), 0);
    String text = file.getText();
    int line = 1;
    for (int i = 0; i < offset && i < text.length(); i++) {
      if (text.charAt(i) == '\n') line++;
    }
    return path + ":" + line;
  }
}
