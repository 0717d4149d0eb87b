// Stand-in of the IntelliJ Platform (headless host for the CDI plug-in): the editor gestures: gutter markers, unused
// declarations, go to symbol, completion.
package com.intellij.headless;

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.ImplicitUsageProvider;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbService;
import com.intellij.psi.*;
import com.intellij.util.xml.model.gotosymbol.GoToSymbolProvider;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.MethodInvocationTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.TreePathScanner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeSet;

final class EditorCommands {
  private EditorCommands() {
  }

  /**
   * Runs each registered line-marker provider on the leaves of each Java file, as the IDE does (in dumb mode only the
   * dumb-aware ones), and prints each marker with its targets or its empty text, sorted.
   */
  static String gutter(HeadlessProject project, boolean dumb) {
    List<RelatedItemLineMarkerProvider> providers = new ArrayList<>();
    for (RelatedItemLineMarkerProvider provider : ExtensionPointName.<RelatedItemLineMarkerProvider>create("com.intellij.codeInsight.lineMarkerProvider").getExtensionList()) {
      if (!dumb || provider instanceof DumbAware) providers.add(provider);
    }
    record Marker(String path, int line, String text) {
    }
    List<Marker> markers = new ArrayList<>();
    DumbService.setDumb(dumb);
    try {
      for (CompilationUnitTree unit : project.getModel().units) {
        PsiFile file = project.getModel().file(unit);
        List<PsiElement> leaves = leaves(project.getModel(), unit);
        for (RelatedItemLineMarkerProvider provider : providers) {
          List<RelatedItemLineMarkerInfo<?>> infos = new ArrayList<>();
          provider.collectNavigationMarkers(leaves, infos, false);
          for (RelatedItemLineMarkerInfo<?> info : infos) {
            String path = Main.path(project, file);
            int line = Main.line(info.getElement());
            StringBuilder text = new StringBuilder(path + ":" + line + ": [" + provider.getClass().getSimpleName() + "] "
                                                   + info.getLineMarkerTooltip() + "\n");
            List<PsiElement> targets = new ArrayList<>(info.getTargets());
            targets.sort(Comparator.comparing((PsiElement target) -> String.valueOf(target.getContainingFile().getName()))
                           .thenComparingInt(PsiElement::getTextOffset));
            for (PsiElement target : targets) text.append("  -> ").append(target(project, target)).append('\n');
            if (targets.isEmpty() && info.getEmptyText() != null) text.append("  (empty: ").append(info.getEmptyText()).append(")\n");
            markers.add(new Marker(path, line, text.toString()));
          }
        }
      }
    }
    finally {
      DumbService.setDumb(false);
    }
    markers.sort(Comparator.comparing(Marker::path).thenComparingInt(Marker::line).thenComparing(Marker::text));
    StringBuilder out = new StringBuilder();
    for (Marker marker : markers) out.append(marker.text());
    return out.toString();
  }

  /** The identifier leaves of a file: the names of its classes, methods, fields and parameters, and of its calls. */
  static List<PsiElement> leaves(JavacModel model, CompilationUnitTree unit) {
    List<PsiElement> result = new ArrayList<>();
    new TreePathScanner<Void, Void>() {
      private void add(PsiElement element) {
        PsiIdentifier identifier = element instanceof PsiNameIdentifierOwner owner ? owner.getNameIdentifier() : null;
        if (identifier != null) result.add(identifier);
      }

      @Override
      public Void visitClass(ClassTree node, Void unused) {
        add(model.psi(getCurrentPath()));
        return super.visitClass(node, unused);
      }

      @Override
      public Void visitMethod(MethodTree node, Void unused) {
        add(model.psi(getCurrentPath()));
        return super.visitMethod(node, unused);
      }

      @Override
      public Void visitVariable(VariableTree node, Void unused) {
        PsiElement element = model.psi(getCurrentPath());
        boolean declared = element instanceof PsiField
                           || element instanceof PsiParameter && getCurrentPath().getParentPath().getLeaf() instanceof MethodTree;
        if (declared) add(element);
        return super.visitVariable(node, unused);
      }

      @Override
      public Void visitMethodInvocation(MethodInvocationTree node, Void unused) {
        PsiElement name = ((PsiMethodCallExpression)model.psi(getCurrentPath())).getMethodExpression().getReferenceNameElement();
        if (name != null) result.add(name);
        return super.visitMethodInvocation(node, unused);
      }
    }.scan(unit, null);
    result.sort(Comparator.comparingInt(PsiElement::getTextOffset));
    return result;
  }

  /** {@code path:line text}: a class by its qualified name, a member as {@code Class.member}, a call by its text. */
  static String target(HeadlessProject project, PsiElement target) {
    String text;
    if (target instanceof PsiClass psiClass) text = psiClass.getQualifiedName();
    else if (target instanceof PsiParameter parameter && parameter.getDeclarationScope() instanceof PsiMethod method) {
      text = member(method) + "(" + parameter.getName() + ")";
    }
    else if (target instanceof PsiMember member) text = member(member);
    else text = target.getText().replaceAll("\\s+", " ");
    PsiFile file = target.getContainingFile();
    boolean source = file != null && file.getVirtualFile() != null && file instanceof PsiJavaFile;
    return (source ? Main.path(project, file) + ":" + Main.line(target) : file == null ? "?" : file.getName()) + " " + text;
  }

  private static String member(PsiMember member) {
    PsiClass containingClass = member.getContainingClass();
    return (containingClass == null ? "" : containingClass.getName() + ".") + ((PsiNamedElement)member).getName();
  }

  /**
   * Asks each implicit-usage provider about each class, method, field and parameter of the Java files; prints those
   * with a yes as {@code path:line: name implicit usage read write} (the answers that are yes), sorted.
   */
  static String unused(HeadlessProject project) {
    List<ImplicitUsageProvider> providers = ExtensionPointName.<ImplicitUsageProvider>create("com.intellij.implicitUsageProvider").getExtensionList();
    record Answer(String path, int line, String text) {
    }
    List<Answer> answers = new ArrayList<>();
    for (CompilationUnitTree unit : project.getModel().units) {
      String path = Main.path(project, project.getModel().file(unit));
      for (PsiElement leaf : leaves(project.getModel(), unit)) {
        PsiElement declaration = leaf.getParent();
        if (!(declaration instanceof PsiModifierListOwner) || !(declaration instanceof PsiNamedElement named)) continue;
        boolean usage = false, read = false, write = false;
        for (ImplicitUsageProvider provider : providers) {
          usage |= provider.isImplicitUsage(declaration);
          read |= provider.isImplicitRead(declaration);
          write |= provider.isImplicitWrite(declaration);
        }
        if (!usage && !read && !write) continue;
        String text = named.getName() + " implicit" + (usage ? " usage" : "") + (read ? " read" : "") + (write ? " write" : "");
        answers.add(new Answer(path, Main.line(leaf), text));
      }
    }
    answers.sort(Comparator.comparing(Answer::path).thenComparingInt(Answer::line).thenComparing(Answer::text));
    StringBuilder out = new StringBuilder();
    for (Answer answer : answers) out.append(answer.path()).append(':').append(answer.line()).append(": ").append(answer.text()).append('\n');
    return out.toString();
  }

  /** The names the go-to-symbol providers offer, then the items of the names that start with the prefix. */
  static String gotoSymbol(HeadlessProject project, String prefix) {
    List<GoToSymbolProvider> providers = ExtensionPointName.<GoToSymbolProvider>create("com.intellij.gotoSymbolContributor").getExtensionList();
    TreeSet<String> names = new TreeSet<>();
    for (GoToSymbolProvider provider : providers) names.addAll(List.of(provider.getNames(project, false)));
    StringBuilder out = new StringBuilder();
    for (String name : names) out.append(name).append('\n');
    for (String name : names) {
      if (!name.startsWith(prefix)) continue;
      for (GoToSymbolProvider provider : providers) {
        for (NavigationItem item : provider.getItemsByName(name, prefix, project, false)) {
          PsiElement target = ((GoToSymbolProvider.BaseNavigationItem)item).getNavigationElement();
          out.append(item.getName()).append(" -> ").append(target(project, target)).append('\n');
        }
      }
    }
    return out.toString();
  }
}
