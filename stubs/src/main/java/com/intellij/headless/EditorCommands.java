// Stand-in of the IntelliJ Platform (headless host for the CDI plug-in): the editor gestures: gutter markers, unused
// declarations, go to symbol, completion.
package com.intellij.headless;

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertionContext;
import com.intellij.codeInsight.completion.impl.CamelHumpMatcher;
import com.intellij.codeInsight.daemon.ImplicitUsageProvider;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.microservices.jvm.completion.beans.BeanInjectionCompletionProvider;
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
        // Only identifier leaves reach the providers here, while the IDE hands a line-marker
        // provider every element of the file, so a provider that marks some other kind of element
        // gets no marker here.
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
    return (containingClass == null ? "" : containingClass.getName() + ".") + member.getName();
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

  /**
   * Completion at the 1-based line and column of the file: the lookup items of the bean-injection completion
   * providers in the innermost class there, sorted, as {@code lookupString  typeText}; with an item's index, chooses it
   * (its insert handler edits the files) and prints the lines of the file that changed.
   */
  static String complete(HeadlessProject project, String path, int line, int column, Integer choice) {
    PsiFile file = Main.javaFile(project, path);
    if (file == null) return "no file " + path + "\n";
    String text = file.getText();
    int offset = Main.offset(text, line, column);
    int start = offset;
    while (start > 0 && Character.isJavaIdentifierPart(text.charAt(start - 1))) start--;
    PsiClass targetClass = null;
    for (PsiClass psiClass : ((PsiJavaFile)file).getClasses()) targetClass = innermost(psiClass, offset, targetClass);
    CompletionResultSet result = new CompletionResultSet(new CamelHumpMatcher(text.substring(start, offset), false));
    if (targetClass != null) {
      for (BeanInjectionCompletionProvider<?> provider : ExtensionPointName.<BeanInjectionCompletionProvider<?>>create("com.intellij.microservices.beanInjectionCompletionProvider").getExtensionList()) {
        provider.addCompletions(targetClass, result);
      }
    }
    List<LookupElement> items = new ArrayList<>(result.getItems());
    items.sort(Comparator.comparing(LookupElement::getLookupString));
    if (choice == null) {
      StringBuilder out = new StringBuilder();
      for (LookupElement item : items) {
        String typeText = item instanceof LookupElementBuilder builder && builder.getTypeText() != null ? builder.getTypeText().strip() : "";
        out.append(item.getLookupString()).append("  ").append(typeText).append('\n');
      }
      return out.toString();
    }
    if (choice < 0 || choice >= items.size()) return "no item " + choice + "\n";
    items.get(choice).handleInsert(new InsertionContext(file, start, offset));
    return changedLines(path, text, Main.javaFile(project, path).getText());
  }

  private static PsiClass innermost(PsiClass psiClass, int offset, PsiClass found) {
    var range = psiClass.getTextRange();
    if (range == null || offset < range.getStartOffset() || offset > range.getEndOffset()) return found;
    PsiClass result = psiClass;
    for (PsiClass inner : psiClass.getInnerClasses()) result = innermost(inner, offset, result);
    return result;
  }

  /** The lines of the new text that the old one does not have (by their longest common subsequence), numbered. */
  static String changedLines(String path, String oldText, String newText) {
    String[] a = oldText.split("\n", -1), b = newText.split("\n", -1);
    int[][] common = new int[a.length + 1][b.length + 1];
    for (int i = a.length - 1; i >= 0; i--) {
      for (int j = b.length - 1; j >= 0; j--) {
        common[i][j] = a[i].equals(b[j]) ? common[i + 1][j + 1] + 1 : Math.max(common[i + 1][j], common[i][j + 1]);
      }
    }
    StringBuilder out = new StringBuilder();
    int i = 0, j = 0;
    while (j < b.length) {
      if (i < a.length && a[i].equals(b[j])) { i++; j++; }
      else if (i < a.length && common[i + 1][j] >= common[i][j + 1]) i++;
      else { out.append(path).append(':').append(j + 1).append(": ").append(b[j]).append('\n'); j++; }
    }
    return out.toString();
  }
}
