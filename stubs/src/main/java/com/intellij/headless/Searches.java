// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in): searches over the sources and the jars.
package com.intellij.headless;

import com.intellij.psi.*;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.LocalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.MethodInvocationTree;
import com.sun.source.util.TreePath;
import com.sun.source.util.TreePathScanner;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

public final class Searches {
  private Searches() {
  }

  private static JavacModel model(PsiElement element) { return HeadlessProject.of(element.getProject()).getModel(); }

  private static String internalName(JavacModel model, PsiClass psiClass) {
    return psiClass instanceof PsiImpl.ClassImpl c ? model.elements.getBinaryName(c.element).toString().replace('.', '/') : null;
  }

  /** Classes of the sources and, where the scope searches libraries, of the jars whose headers pass the test. */
  static List<TypeElement> classes(JavacModel model, SearchScope scope, Predicate<LibraryIndex.ClassInfo> libraryTest) {
    List<TypeElement> result = new ArrayList<>();
    GlobalSearchScope global = scope instanceof GlobalSearchScope g ? g : null;
    for (TypeElement element : model.sourceClasses) {
      if (JavaPsiFacadeImpl.inScope(model, element, global)) result.add(element);
    }
    if (global == null || global.isSearchInLibraries()) {
      for (TypeElement element : model.libraryClasses(libraryTest)) {
        if (JavaPsiFacadeImpl.inScope(model, element, global)) result.add(element);
      }
    }
    return result;
  }

  /** Classes, methods, fields and parameters in the scope that carry the annotation directly. */
  public static <T extends PsiModifierListOwner> List<T> annotated(PsiClass annotationClass, SearchScope scope, Class<T> kind) {
    JavacModel model = model(annotationClass);
    String name = internalName(model, annotationClass);
    String qualifiedName = annotationClass.getQualifiedName();
    List<T> result = new ArrayList<>();
    if (name == null || qualifiedName == null) return result;
    for (TypeElement type : classes(model, scope, info -> info.descriptors().contains(name))) {
      collect(model, model.psi(type), qualifiedName, kind, result);
    }
    return result;
  }

  private static <T> void collect(JavacModel model, PsiElement element, String annotation, Class<T> kind, List<T> result) {
    if (kind.isInstance(element) && ((PsiModifierListOwner)element).getModifierList().findAnnotation(annotation) != null) {
      result.add(kind.cast(element));
    }
    if (element instanceof PsiClass psiClass) {
      for (PsiMethod method : psiClass.getMethods()) collect(model, method, annotation, kind, result);
      for (PsiField field : psiClass.getFields()) collect(model, field, annotation, kind, result);
    }
    else if (element instanceof PsiMethod method) {
      for (PsiParameter parameter : method.getParameterList().getParameters()) collect(model, parameter, annotation, kind, result);
    }
  }

  /** Packages whose package-info carries the annotation. */
  public static List<PsiPackage> annotatedPackages(PsiClass annotationClass, SearchScope scope) {
    JavacModel model = model(annotationClass);
    Set<PsiPackage> result = new LinkedHashSet<>();
    for (CompilationUnitTree unit : model.units) {
      if (!unit.getSourceFile().getName().endsWith("package-info.java") || unit.getPackage() == null) continue;
      Element element = model.trees.getElement(new TreePath(new TreePath(unit), unit.getPackage()));
      if (!(element instanceof PackageElement)) continue;
      PsiPackage psiPackage = (PsiPackage)model.psi(element);
      GlobalSearchScope global = scope instanceof GlobalSearchScope g ? g : null;
      if ((global == null || global.contains(model.file(unit).getVirtualFile()))
          && psiPackage.getModifierList().findAnnotation(annotationClass.getQualifiedName()) != null) {
        result.add(psiPackage);
      }
    }
    return new ArrayList<>(result);
  }

  /** Subclasses and implementations of the class in the scope. */
  public static List<PsiClass> inheritors(PsiClass base, SearchScope scope, boolean deep) {
    JavacModel model = model(base);
    String name = internalName(model, base);
    List<PsiClass> result = new ArrayList<>();
    if (name == null) return result;
    Set<String> libraryInheritors = new java.util.HashSet<>();
    for (LibraryIndex.ClassInfo info : LibraryIndex.inheritors(model.jars, name)) libraryInheritors.add(info.name());
    for (TypeElement type : classes(model, scope, info -> libraryInheritors.contains(info.name()))) {
      PsiClass psiClass = (PsiClass)model.psi(type);
      if (psiClass.isInheritor(base, deep)) result.add(psiClass);
    }
    return result;
  }

  /** The calls of the method (or of a method that overrides it) in the scope, as references: name → call. */
  public static List<PsiReference> methodReferences(PsiMethod method, SearchScope scope) {
    JavacModel model = model(method);
    // The method must be one this host built, since it is cast to MethodImpl; any other PsiMethod
    // throws ClassCastException here, whereas the IntelliJ search accepts any PsiMethod.
    ExecutableElement target = ((PsiImpl.MethodImpl)method).element;
    List<TreePath> roots = new ArrayList<>();
    if (scope instanceof LocalSearchScope local) {
      for (PsiElement element : local.getScope()) {
        TreePath path = element instanceof PsiImpl.BaseImpl base ? base.treePath() : null;
        if (path != null) roots.add(path);
      }
    }
    else {
      for (CompilationUnitTree unit : model.units) {
        if (((GlobalSearchScope)scope).contains(model.file(unit).getVirtualFile())) roots.add(new TreePath(unit));
      }
    }
    List<PsiReference> result = new ArrayList<>();
    for (TreePath root : roots) {
      new TreePathScanner<Void, Void>() {
        @Override
        public Void visitMethodInvocation(MethodInvocationTree node, Void unused) {
          Element called = model.trees.getElement(getCurrentPath());
          if (called instanceof ExecutableElement executable && called.getKind() == ElementKind.METHOD
              && (executable.equals(target) || overrides(model, executable, target))) {
            TreePath call = getCurrentPath();
            PsiElement nameElement = model.psi(new TreePath(call, node.getMethodSelect()));
            PsiElement resolved = model.psi(called);
            result.add(new PsiReference() {
              @Override
              public PsiElement getElement() { return nameElement; }

              @Override
              public PsiElement resolve() { return resolved; }
            });
          }
          return super.visitMethodInvocation(node, unused);
        }
      }.scan(root, null);
    }
    return result;
  }

  private static boolean overrides(JavacModel model, ExecutableElement method, ExecutableElement target) {
    return method.getEnclosingElement() instanceof TypeElement owner && model.elements.overrides(method, target, owner);
  }
}
