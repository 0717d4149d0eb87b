// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in): the Java structure of a project, by javac.
package com.intellij.headless;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiType;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.JavacTask;
import com.sun.source.util.TreePath;
import com.sun.source.util.TreePathScanner;
import com.sun.source.util.Trees;

import javax.lang.model.element.Element;
import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.ModuleElement;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.element.TypeParameterElement;
import javax.lang.model.element.VariableElement;
import javax.lang.model.type.ArrayType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Elements;
import javax.lang.model.util.Types;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.StandardLocation;
import javax.tools.ToolProvider;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The project's sources parsed and attributed by javac, with the library jars on its class path. */
public final class JavacModel {
  private static final Map<Path, FileSystem> JAR_FILE_SYSTEMS = new HashMap<>();

  final Project project;
  final List<Path> jars;
  final Trees trees;
  final Elements elements;
  final Types types;
  final List<CompilationUnitTree> units = new ArrayList<>();
  final List<TypeElement> sourceClasses = new ArrayList<>();
  private final Map<Object, PsiElement> myPsi = new HashMap<>();
  private final Map<String, LibraryIndex.ClassInfo> myLibraryClasses = new HashMap<>();

  JavacModel(Project project, List<Path> sources, List<Path> jars) {
    this.project = project;
    this.jars = jars;
    JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
    StandardJavaFileManager fileManager = compiler.getStandardFileManager(null, null, null);
    try {
      fileManager.setLocationFromPaths(StandardLocation.CLASS_PATH, jars);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    Iterable<? extends JavaFileObject> files = fileManager.getJavaFileObjectsFromPaths(sources);
    JavacTask task = (JavacTask)compiler.getTask(null, fileManager, new DiagnosticCollector<>(),
                                                 List.of("-proc:none", "-implicit:none", "-Xlint:none", "-nowarn"), null, files);
    try {
      for (CompilationUnitTree unit : task.parse()) units.add(unit);
      task.analyze();
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    trees = Trees.instance(task);
    elements = task.getElements();
    types = task.getTypes();
    for (CompilationUnitTree unit : units) {
      new TreePathScanner<Void, Void>() {
        @Override
        public Void visitClass(ClassTree node, Void unused) {
          Element element = trees.getElement(getCurrentPath());
          if (element instanceof TypeElement typeElement) sourceClasses.add(typeElement);
          return super.visitClass(node, unused);
        }
      }.scan(unit, null);
    }
    for (LibraryIndex.ClassInfo info : LibraryIndex.classes(jars)) myLibraryClasses.putIfAbsent(info.name(), info);
  }

  // ---- PSI for javac's elements, types and trees; one object per element ----

  public PsiElement psi(Element element) {
    if (element == null) return null;
    return myPsi.computeIfAbsent(element, e -> switch (element.getKind()) {
      case CLASS, INTERFACE, ENUM, ANNOTATION_TYPE, RECORD -> trees.getPath(element) == null
                                                              ? new PsiImpl.CompiledClassImpl(this, (TypeElement)element)
                                                              : new PsiImpl.ClassImpl(this, (TypeElement)element);
      case METHOD, CONSTRUCTOR -> new PsiImpl.MethodImpl(this, (ExecutableElement)element);
      case FIELD, ENUM_CONSTANT -> new PsiImpl.FieldImpl(this, (VariableElement)element);
      case PARAMETER -> new PsiImpl.ParameterImpl(this, (VariableElement)element);
      case TYPE_PARAMETER -> new PsiImpl.TypeParameterImpl(this, (TypeParameterElement)element);
      case PACKAGE -> new PsiImpl.PackageImpl(this, (PackageElement)element);
      // Any other kind, such as a local variable, an exception parameter, a record component or an
      // initializer block, gets null here, where IntelliJ has a PSI element for each;
      // psi(TreePath) gives locals a tree-based element instead.
      default -> null;
    });
  }

  public PsiElement psi(TreePath path) {
    if (path == null) return null;
    Tree.Kind kind = path.getLeaf().getKind();
    if (kind == Tree.Kind.COMPILATION_UNIT) return file(path.getCompilationUnit());
    if (path.getLeaf() instanceof ClassTree || kind == Tree.Kind.METHOD || kind == Tree.Kind.VARIABLE) {
      Element element = trees.getElement(path);
      if (element != null && element.getKind() != ElementKind.LOCAL_VARIABLE && element.getKind() != ElementKind.EXCEPTION_PARAMETER
          && element.getKind() != ElementKind.RESOURCE_VARIABLE && element.getKind() != ElementKind.BINDING_VARIABLE) {
        return psi(element);
      }
    }
    return myPsi.computeIfAbsent(path.getLeaf(), t -> switch (kind) {
      case METHOD_INVOCATION -> new PsiImpl.CallImpl(this, path);
      case IDENTIFIER, MEMBER_SELECT -> new PsiImpl.RefImpl(this, path);
      default -> new PsiImpl.TreeImpl(this, path);
    });
  }

  public PsiFile file(CompilationUnitTree unit) {
    return (PsiFile)myPsi.computeIfAbsent(unit, u -> new PsiImpl.JavaFileImpl(this, unit));
  }

  public PsiType type(TypeMirror mirror) {
    if (mirror == null || mirror.getKind() == TypeKind.NONE || mirror.getKind() == TypeKind.ERROR) return null;
    return switch (mirror.getKind()) {
      case DECLARED, TYPEVAR -> new TypeImpl.ClassTypeImpl(this, mirror);
      case ARRAY -> new TypeImpl.ArrayTypeImpl(this, (ArrayType)mirror);
      case BOOLEAN, BYTE, SHORT, INT, LONG, CHAR, FLOAT, DOUBLE, VOID -> new TypeImpl.PrimitiveTypeImpl(this, mirror);
      default -> new TypeImpl.OtherTypeImpl(this, mirror);
    };
  }

  // ---- files ----

  public TreePath path(Element element) {
    return element == null ? null : trees.getPath(element);
  }

  public VirtualFile virtualFile(Element element) {
    TreePath path = path(element);
    if (path != null) return VirtualFile.of(Path.of(path.getCompilationUnit().getSourceFile().toUri()));
    LibraryIndex.ClassInfo info = libraryClass(element);
    return info != null ? libraryFile(info) : jdkFile(element);
  }

  /** The class file of a JDK class in the JDK's run-time image ({@code jrt:/modules/<module>/<binary name>.class}). */
  private VirtualFile jdkFile(Element element) {
    TypeElement topLevel = topLevelClass(element);
    ModuleElement module = topLevel == null ? null : elements.getModuleOf(topLevel);
    if (module == null || module.isUnnamed()) return null;
    Path file = FileSystems.getFileSystem(URI.create("jrt:/"))
      .getPath("modules", module.getQualifiedName().toString(), elements.getBinaryName(topLevel).toString().replace('.', '/') + ".class");
    return Files.exists(file) ? VirtualFile.of(file) : null;
  }

  LibraryIndex.ClassInfo libraryClass(Element element) {
    TypeElement topLevel = topLevelClass(element);
    return topLevel == null ? null : myLibraryClasses.get(elements.getBinaryName(topLevel).toString().replace('.', '/'));
  }

  private static TypeElement topLevelClass(Element element) {
    while (element != null && !(element instanceof TypeElement && element.getEnclosingElement() instanceof PackageElement)) {
      element = element.getEnclosingElement();
    }
    return (TypeElement)element;
  }

  static VirtualFile libraryFile(LibraryIndex.ClassInfo info) {
    return VirtualFile.of(jarRoot(info.jar()).toNioPath().resolve(info.entry()));
  }

  public List<Path> getJars() { return jars; }

  public static VirtualFile jarRoot(Path jar) {
    synchronized (JAR_FILE_SYSTEMS) {
      FileSystem fs = JAR_FILE_SYSTEMS.computeIfAbsent(jar, j -> {
        try {
          return FileSystems.newFileSystem(URI.create("jar:" + j.toUri()), Map.of());
        }
        catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      });
      return VirtualFile.of(fs.getPath("/"));
    }
  }

  /** The library classes whose headers satisfy the test, loaded through javac. */
  List<TypeElement> libraryClasses(java.util.function.Predicate<LibraryIndex.ClassInfo> test) {
    List<TypeElement> result = new ArrayList<>();
    for (LibraryIndex.ClassInfo info : myLibraryClasses.values()) {
      if (!test.test(info)) continue;
      TypeElement element = elements.getTypeElement(info.name().replace('/', '.').replace('$', '.'));
      if (element != null) result.add(element);
    }
    return result;
  }
}
