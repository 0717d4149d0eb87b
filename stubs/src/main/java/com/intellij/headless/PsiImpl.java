// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in): PSI over javac's elements and trees.
package com.intellij.headless;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.*;
import com.intellij.psi.search.GlobalSearchScope;
import com.sun.source.tree.ClassTree;
import com.sun.source.tree.CompilationUnitTree;
import com.sun.source.tree.ExpressionTree;
import com.sun.source.tree.IdentifierTree;
import com.sun.source.tree.MemberSelectTree;
import com.sun.source.tree.MethodInvocationTree;
import com.sun.source.tree.MethodTree;
import com.sun.source.tree.ModifiersTree;
import com.sun.source.tree.Tree;
import com.sun.source.tree.VariableTree;
import com.sun.source.util.TreePath;

import javax.lang.model.element.*;
import javax.lang.model.type.DeclaredType;
import javax.lang.model.type.TypeKind;
import javax.lang.model.type.TypeMirror;
import javax.lang.model.util.Elements;
import java.io.IOException;
import java.util.*;

final class PsiImpl {
  private PsiImpl() {
  }

  static String source(CompilationUnitTree unit) {
    try {
      return unit.getSourceFile().getCharContent(true).toString();
    }
    catch (IOException e) {
      return "";
    }
  }

  abstract static class BaseImpl extends UserDataHolderBase implements PsiElement {
    final JavacModel model;

    BaseImpl(JavacModel model) { this.model = model; }

    @Override
    public Project getProject() { return model.project; }

    @Override
    public GlobalSearchScope getResolveScope() { return GlobalSearchScope.allScope(model.project); }

    /**
     * Every element here reports valid, even after an edit rebuilds the model, unlike IntelliJ,
     * where an element can turn invalid once its file changes; stale elements here reach the new
     * model through current() instead.
     */
    @Override
    public boolean isValid() { return true; }

    TreePath treePath() { return null; }

    @Override
    public PsiFile getContainingFile() {
      TreePath path = treePath();
      return path == null ? null : model.file(path.getCompilationUnit());
    }

    @Override
    public TextRange getTextRange() {
      TreePath path = treePath();
      if (path == null) return null;
      var positions = model.trees.getSourcePositions();
      return new TextRange((int)positions.getStartPosition(path.getCompilationUnit(), path.getLeaf()),
                           (int)positions.getEndPosition(path.getCompilationUnit(), path.getLeaf()));
    }

    @Override
    public String getText() {
      TreePath path = treePath();
      TextRange range = getTextRange();
      if (path == null || range == null || range.getStartOffset() < 0) return toString();
      return source(path.getCompilationUnit()).substring(range.getStartOffset(), range.getEndOffset());
    }
  }

  /** A declaration: class, method, field, parameter, type parameter or package. */
  abstract static class ElementImpl<E extends Element> extends BaseImpl implements PsiModifierListOwner, PsiNamedElement {
    final E element;

    ElementImpl(JavacModel model, E element) {
      super(model);
      this.element = element;
    }

    @Override
    TreePath treePath() { return model.path(element); }

    @Override
    public PsiFile getContainingFile() {
      PsiFile file = super.getContainingFile();
      if (file != null) return file;
      VirtualFile virtualFile = model.virtualFile(element);
      return virtualFile == null ? null : model.project.getService(PsiManager.class).findFile(virtualFile);
    }

    @Override
    public String getName() { return element.getSimpleName().toString(); }

    @Override
    public PsiModifierList getModifierList() { return new ModifierListImpl(this); }

    public PsiIdentifier getNameIdentifier() {
      TreePath path = treePath();
      if (path == null) return null;
      CompilationUnitTree unit = path.getCompilationUnit();
      var positions = model.trees.getSourcePositions();
      Tree leaf = path.getLeaf();
      long from = positions.getStartPosition(unit, leaf);
      List<Tree> before = new ArrayList<>();
      if (leaf instanceof ClassTree c) before.add(c.getModifiers());
      if (leaf instanceof MethodTree m) { before.add(m.getModifiers()); before.add(m.getReturnType()); before.addAll(m.getTypeParameters()); }
      if (leaf instanceof VariableTree v) { before.add(v.getModifiers()); before.add(v.getType()); }
      for (Tree tree : before) {
        if (tree != null) from = Math.max(from, positions.getEndPosition(unit, tree));
      }
      String text = source(unit);
      String name = getName();
      if (name.isEmpty()) return null;
      int offset = (int)Math.max(from, 0);
      while ((offset = text.indexOf(name, offset)) >= 0) {
        boolean start = offset == 0 || !Character.isJavaIdentifierPart(text.charAt(offset - 1));
        boolean end = offset + name.length() >= text.length() || !Character.isJavaIdentifierPart(text.charAt(offset + name.length()));
        if (start && end) return new IdentifierImpl(this, offset);
        offset += name.length();
      }
      return null;
    }

    @Override
    public int getTextOffset() {
      PsiIdentifier identifier = getNameIdentifier();
      return identifier != null ? identifier.getTextRange().getStartOffset() : super.getTextOffset();
    }

    public PsiClass getContainingClass() {
      Element enclosing = element.getEnclosingElement();
      while (enclosing != null && !(enclosing instanceof TypeElement)) enclosing = enclosing.getEnclosingElement();
      return (PsiClass)model.psi(enclosing);
    }

    @Override
    public PsiElement getParent() {
      PsiClass containingClass = getContainingClass();
      return containingClass != null ? containingClass : getContainingFile();
    }

    /** The same declaration in the project's PSI as it is now (an edit builds it again); this one if none is found. */
    ElementImpl<?> current() {
      JavacModel now = HeadlessProject.of(model.project).getModel();
      if (now == model) return this;
      Element found = locate(now, element);
      return found == null ? this : (ElementImpl<?>)now.psi(found);
    }

    /** By qualified name, signature, or (a method whose parameters an edit changed) name and start in the file. */
    private Element locate(JavacModel now, Element old) {
      if (old instanceof TypeElement type) return now.elements.getTypeElement(type.getQualifiedName());
      Element parent = old.getEnclosingElement() == null ? null : locate(now, old.getEnclosingElement());
      if (parent == null) return null;
      List<? extends Element> candidates = parent instanceof ExecutableElement executable && old.getKind() == ElementKind.PARAMETER
                                           ? executable.getParameters() : parent.getEnclosedElements();
      for (Element candidate : candidates) {
        if (candidate.getKind() == old.getKind() && candidate.toString().equals(old.toString())) return candidate;
      }
      TreePath oldPath = model.path(old);
      if (oldPath == null) return null;
      long start = model.trees.getSourcePositions().getStartPosition(oldPath.getCompilationUnit(), oldPath.getLeaf());
      for (Element candidate : candidates) {
        TreePath path = now.path(candidate);
        if (candidate.getKind() == old.getKind() && candidate.getSimpleName().contentEquals(old.getSimpleName()) && path != null
            && now.trees.getSourcePositions().getStartPosition(path.getCompilationUnit(), path.getLeaf()) == start) {
          return candidate;
        }
      }
      return null;
    }

    @Override
    public boolean equals(Object o) { return o instanceof ElementImpl<?> other && element.equals(other.element); }

    @Override
    public int hashCode() { return element.hashCode(); }

    @Override
    public String toString() { return getClass().getSimpleName() + ":" + getName(); }
  }

  static class ClassImpl extends ElementImpl<TypeElement> implements PsiClass {
    ClassImpl(JavacModel model, TypeElement element) { super(model, element); }

    /** Writes the member's text before the class's closing brace, with the indent of its members; returns the added member. */
    @Override
    public PsiElement add(PsiElement member) {
      ElementImpl<?> self = current();
      if (self != this) return self.add(member);
      TreePath path = treePath();
      CompilationUnitTree unit = path.getCompilationUnit();
      var positions = model.trees.getSourcePositions();
      String text = source(unit);
      int brace = text.lastIndexOf('}', (int)positions.getEndPosition(unit, path.getLeaf()) - 1);
      String classIndent = indentAt(text, (int)positions.getStartPosition(unit, path.getLeaf()));
      String indent = classIndent + "  ";
      for (Tree tree : ((ClassTree)path.getLeaf()).getMembers()) {
        long start = positions.getStartPosition(unit, tree);
        Element declared = model.trees.getElement(new TreePath(path, tree));
        if (declared != null && model.elements.getOrigin(declared) == Elements.Origin.EXPLICIT) {
          int classLine = text.lastIndexOf('\n', (int)positions.getStartPosition(unit, path.getLeaf()) - 1);
          if (text.lastIndexOf('\n', (int)start - 1) != classLine) indent = indentAt(text, (int)start);
          break;
        }
      }
      int lineStart = text.lastIndexOf('\n', brace - 1) + 1;
      String inserted = member.getText().replace("\n", "\n" + indent);
      String newText = text.substring(lineStart, brace).isBlank()
                       ? text.substring(0, lineStart) + indent + inserted + "\n" + text.substring(lineStart)
                       : text.substring(0, brace) + "\n" + indent + inserted + "\n" + classIndent + text.substring(brace);
      String qualifiedName = getQualifiedName();
      HeadlessProject.of(model.project).write(java.nio.file.Path.of(unit.getSourceFile().toUri()), newText);
      PsiClass rebuilt = JavaPsiFacade.getInstance(model.project).findClass(qualifiedName, null);
      String name = ((PsiNamedElement)member).getName();
      if (member instanceof PsiField) return rebuilt.findFieldByName(name, false);
      PsiMethod[] methods = rebuilt.findMethodsByName(name, false);
      return methods[methods.length - 1];
    }

    static String indentAt(String text, int offset) {
      int lineStart = text.lastIndexOf('\n', offset - 1) + 1;
      int end = lineStart;
      while (end < text.length() && (text.charAt(end) == ' ' || text.charAt(end) == '\t')) end++;
      return text.substring(lineStart, end);
    }

    @Override
    public String getQualifiedName() {
      String name = element.getQualifiedName().toString();
      return name.isEmpty() ? null : name;
    }

    @Override
    public boolean isInterface() { return element.getKind().isInterface(); }

    @Override
    public boolean isAnnotationType() { return element.getKind() == ElementKind.ANNOTATION_TYPE; }

    @Override
    public boolean isEnum() { return element.getKind() == ElementKind.ENUM; }

    @Override
    public boolean isRecord() { return element.getKind() == ElementKind.RECORD; }

    private <T> T[] members(Set<ElementKind> kinds, T[] empty) {
      List<Object> result = new ArrayList<>();
      for (Element member : element.getEnclosedElements()) {
        Elements.Origin origin = model.elements.getOrigin(member);
        boolean source = model.path(element) != null;
        if (kinds.contains(member.getKind()) && (!source || origin == Elements.Origin.EXPLICIT)) result.add(model.psi(member));
      }
      return result.toArray(empty);
    }

    @Override
    public PsiMethod[] getMethods() { return members(EnumSet.of(ElementKind.METHOD, ElementKind.CONSTRUCTOR), PsiMethod.EMPTY_ARRAY); }

    @Override
    public PsiMethod[] getConstructors() { return members(EnumSet.of(ElementKind.CONSTRUCTOR), PsiMethod.EMPTY_ARRAY); }

    @Override
    public PsiField[] getFields() { return members(EnumSet.of(ElementKind.FIELD, ElementKind.ENUM_CONSTANT), PsiField.EMPTY_ARRAY); }

    @Override
    public PsiClass[] getInnerClasses() {
      return members(EnumSet.of(ElementKind.CLASS, ElementKind.INTERFACE, ElementKind.ENUM, ElementKind.ANNOTATION_TYPE, ElementKind.RECORD),
                     PsiClass.EMPTY_ARRAY);
    }

    private Set<PsiClass> selfAndSupers() {
      Set<PsiClass> result = new LinkedHashSet<>();
      Deque<PsiClass> queue = new ArrayDeque<>(List.of(this));
      while (!queue.isEmpty()) {
        PsiClass next = queue.poll();
        if (result.add(next)) queue.addAll(Arrays.asList(next.getSupers()));
      }
      return result;
    }

    @Override
    public PsiMethod[] getAllMethods() {
      List<PsiMethod> result = new ArrayList<>();
      for (PsiClass c : selfAndSupers()) {
        for (PsiMethod method : c.getMethods()) {
          if (!method.isConstructor()) result.add(method);
        }
      }
      return result.toArray(PsiMethod.EMPTY_ARRAY);
    }

    @Override
    public PsiField[] getAllFields() {
      List<PsiField> result = new ArrayList<>();
      for (PsiClass c : selfAndSupers()) result.addAll(Arrays.asList(c.getFields()));
      return result.toArray(PsiField.EMPTY_ARRAY);
    }

    @Override
    public PsiClass getSuperClass() {
      TypeMirror superclass = element.getSuperclass();
      if (superclass.getKind() == TypeKind.NONE) {
        return "java.lang.Object".equals(getQualifiedName()) ? null : (PsiClass)model.psi(model.elements.getTypeElement("java.lang.Object"));
      }
      return (PsiClass)model.psi(model.types.asElement(superclass));
    }

    @Override
    public PsiClass[] getInterfaces() {
      return element.getInterfaces().stream().map(t -> model.psi(model.types.asElement(t))).filter(Objects::nonNull).toArray(PsiClass[]::new);
    }

    @Override
    public PsiClass[] getSupers() {
      List<PsiClass> result = new ArrayList<>();
      PsiClass superClass = getSuperClass();
      if (superClass != null) result.add(superClass);
      result.addAll(Arrays.asList(getInterfaces()));
      return result.toArray(PsiClass.EMPTY_ARRAY);
    }

    @Override
    public PsiClassType[] getSuperTypes() {
      return model.types.directSupertypes(element.asType()).stream().map(model::type).filter(PsiClassType.class::isInstance)
        .toArray(PsiClassType[]::new);
    }

    @Override
    public PsiMethod[] findMethodsByName(String name, boolean checkBases) {
      PsiMethod[] methods = checkBases ? getAllMethods() : getMethods();
      return Arrays.stream(methods).filter(m -> name.equals(m.getName())).toArray(PsiMethod[]::new);
    }

    @Override
    public PsiField findFieldByName(String name, boolean checkBases) {
      for (PsiField field : checkBases ? getAllFields() : getFields()) {
        if (name.equals(field.getName())) return field;
      }
      return null;
    }

    @Override
    public boolean isInheritor(PsiClass baseClass, boolean checkDeep) {
      if (!(baseClass instanceof ClassImpl base) || base.equals(this)) return false;
      if (!checkDeep) return Arrays.asList(getSupers()).contains(baseClass);
      return model.types.isSubtype(model.types.erasure(element.asType()), model.types.erasure(base.element.asType()));
    }

    @Override
    public PsiTypeParameter[] getTypeParameters() {
      return element.getTypeParameters().stream().map(model::psi).toArray(PsiTypeParameter[]::new);
    }
  }

  /** A class of a library's class file. */
  static final class CompiledClassImpl extends ClassImpl implements PsiCompiledElement {
    CompiledClassImpl(JavacModel model, TypeElement element) { super(model, element); }
  }

  static final class MethodImpl extends ElementImpl<ExecutableElement> implements PsiMethod {
    MethodImpl(JavacModel model, ExecutableElement element) { super(model, element); }

    @Override
    public String getName() { return isConstructor() ? element.getEnclosingElement().getSimpleName().toString() : super.getName(); }

    @Override
    public PsiType getReturnType() { return isConstructor() ? null : model.type(element.getReturnType()); }

    @Override
    public PsiParameterList getParameterList() { return new ParameterListImpl(this); }

    @Override
    public boolean isConstructor() { return element.getKind() == ElementKind.CONSTRUCTOR; }

    @Override
    public PsiMethod[] findSuperMethods() {
      List<PsiMethod> result = new ArrayList<>();
      TypeElement owner = (TypeElement)element.getEnclosingElement();
      PsiClass containingClass = getContainingClass();
      // Each direct super is searched with checkBases, so every overridden method up the hierarchy
      // is collected, grandparents' included, unlike IntelliJ, which returns only the nearest
      // methods this one overrides.
      for (PsiClass superClass : containingClass.getSupers()) {
        for (PsiMethod candidate : superClass.findMethodsByName(getName(), true)) {
          if (candidate instanceof MethodImpl m && model.elements.overrides(element, m.element, owner) && !result.contains(m)) result.add(m);
        }
      }
      return result.toArray(PsiMethod.EMPTY_ARRAY);
    }

    @Override
    public PsiTypeParameter[] getTypeParameters() {
      return element.getTypeParameters().stream().map(model::psi).toArray(PsiTypeParameter[]::new);
    }
  }

  static final class FieldImpl extends ElementImpl<VariableElement> implements PsiField {
    FieldImpl(JavacModel model, VariableElement element) { super(model, element); }

    @Override
    public PsiType getType() { return model.type(element.asType()); }
  }

  static final class ParameterImpl extends ElementImpl<VariableElement> implements PsiParameter {
    ParameterImpl(JavacModel model, VariableElement element) { super(model, element); }

    @Override
    public PsiType getType() { return model.type(element.asType()); }

    @Override
    public PsiElement getDeclarationScope() { return model.psi(element.getEnclosingElement()); }

    @Override
    public PsiClass getContainingClass() { return null; }

    @Override
    public PsiElement getParent() { return ((PsiMethod)getDeclarationScope()).getParameterList(); }
  }

  static final class ParameterListImpl extends BaseImpl implements PsiParameterList {
    private final MethodImpl myMethod;

    ParameterListImpl(MethodImpl method) {
      super(method.model);
      myMethod = method;
    }

    @Override
    public PsiParameter[] getParameters() {
      MethodImpl method = (MethodImpl)myMethod.current();
      return method.element.getParameters().stream().map(method.model::psi).toArray(PsiParameter[]::new);
    }

    @Override
    public PsiFile getContainingFile() { return myMethod.getContainingFile(); }

    @Override
    public PsiElement getParent() { return myMethod; }

    /**
     * The range is the whole method's, unlike IntelliJ, where a parameter list spans just its
     * parentheses.
     */
    @Override
    public TextRange getTextRange() { return myMethod.getTextRange(); }

    /** Writes the parameter's text after the last parameter; returns the added parameter. */
    @Override
    public PsiElement add(PsiElement parameter) {
      ElementImpl<?> method = myMethod.current();
      if (method != myMethod) return ((PsiMethod)method).getParameterList().add(parameter);
      TreePath path = myMethod.treePath();
      CompilationUnitTree unit = path.getCompilationUnit();
      var positions = model.trees.getSourcePositions();
      String text = source(unit);
      List<? extends VariableTree> parameters = ((MethodTree)path.getLeaf()).getParameters();
      int offset = parameters.isEmpty() ? text.indexOf('(', myMethod.getNameIdentifier().getTextRange().getEndOffset()) + 1
                                        : (int)positions.getEndPosition(unit, parameters.get(parameters.size() - 1));
      TextEdits.replace(myMethod.getContainingFile(), offset, offset, (parameters.isEmpty() ? "" : ", ") + parameter.getText());
      PsiParameter[] rebuilt = ((PsiMethod)myMethod.current()).getParameterList().getParameters();
      return rebuilt[rebuilt.length - 1];
    }

    @Override
    public boolean equals(Object o) { return o instanceof ParameterListImpl other && myMethod.equals(other.myMethod); }

    @Override
    public int hashCode() { return myMethod.hashCode() + 1; }
  }

  static final class TypeParameterImpl extends ElementImpl<TypeParameterElement> implements PsiTypeParameter {
    TypeParameterImpl(JavacModel model, TypeParameterElement element) { super(model, element); }

    /**
     * A type parameter's parent is the generic class or method itself, unlike IntelliJ, where it
     * is the type parameter list.
     */
    @Override
    public PsiElement getParent() { return model.psi(element.getGenericElement()); }

    @Override
    public String getQualifiedName() { return null; }

    @Override
    public boolean isInterface() { return false; }

    @Override
    public boolean isAnnotationType() { return false; }

    @Override
    public boolean isEnum() { return false; }

    @Override
    public PsiMethod[] getMethods() { return PsiMethod.EMPTY_ARRAY; }

    @Override
    public PsiMethod[] getConstructors() { return PsiMethod.EMPTY_ARRAY; }

    @Override
    public PsiField[] getFields() { return PsiField.EMPTY_ARRAY; }

    @Override
    public PsiClass[] getInnerClasses() { return PsiClass.EMPTY_ARRAY; }

    /**
     * No methods come from the bounds, unlike IntelliJ, whose type parameters list the methods
     * inherited from their bounds; findMethodsByName below likewise finds nothing, even with
     * checkBases.
     */
    @Override
    public PsiMethod[] getAllMethods() { return PsiMethod.EMPTY_ARRAY; }

    @Override
    public PsiField[] getAllFields() { return PsiField.EMPTY_ARRAY; }

    @Override
    public PsiClass getSuperClass() { return null; }

    @Override
    public PsiClass[] getInterfaces() { return PsiClass.EMPTY_ARRAY; }

    @Override
    public PsiClass[] getSupers() {
      return element.getBounds().stream().map(t -> model.psi(model.types.asElement(t))).toArray(PsiClass[]::new);
    }

    @Override
    public PsiClassType[] getSuperTypes() { return element.getBounds().stream().map(model::type).toArray(PsiClassType[]::new); }

    @Override
    public PsiMethod[] findMethodsByName(String name, boolean checkBases) { return PsiMethod.EMPTY_ARRAY; }

    @Override
    public PsiField findFieldByName(String name, boolean checkBases) { return null; }

    /**
     * Only the direct bounds are compared, and checkDeep is ignored, unlike IntelliJ, which with
     * checkDeep also searches the bounds' supertypes.
     */
    @Override
    public boolean isInheritor(PsiClass baseClass, boolean checkDeep) { return Arrays.asList(getSupers()).contains(baseClass); }

    @Override
    public PsiTypeParameter[] getTypeParameters() { return PsiTypeParameter.EMPTY_ARRAY; }

    @Override
    public PsiClass getContainingClass() { return null; }
  }

  static final class PackageImpl extends ElementImpl<PackageElement> implements PsiPackage {
    PackageImpl(JavacModel model, PackageElement element) { super(model, element); }

    @Override
    public String getQualifiedName() { return element.getQualifiedName().toString(); }

    /**
     * A package has no parent here, unlike IntelliJ, where its parent is the enclosing package.
     */
    @Override
    public PsiElement getParent() { return null; }
  }

  static final class ModifierListImpl extends BaseImpl implements PsiModifierList {
    private final ElementImpl<?> myOwner;

    ModifierListImpl(ElementImpl<?> owner) {
      super(owner.model);
      myOwner = owner;
    }

    /**
     * The modifier list borrows its owner's tree path, so its range and text cover the whole
     * declaration, unlike IntelliJ, where they cover only the modifiers and annotations.
     */
    @Override
    TreePath treePath() { return myOwner.treePath(); }

    @Override
    public boolean hasModifierProperty(String name) {
      Set<Modifier> modifiers = myOwner.element.getModifiers();
      if (PsiModifier.PACKAGE_LOCAL.equals(name)) {
        return !modifiers.contains(Modifier.PUBLIC) && !modifiers.contains(Modifier.PROTECTED) && !modifiers.contains(Modifier.PRIVATE);
      }
      return modifiers.stream().anyMatch(m -> m.toString().equals(name));
    }

    @Override
    public PsiAnnotation[] getAnnotations() {
      return myOwner.element.getAnnotationMirrors().stream().map(m -> new AnnotationImpl(model, m, myOwner)).toArray(PsiAnnotation[]::new);
    }

    @Override
    public PsiAnnotation findAnnotation(String qualifiedName) {
      for (PsiAnnotation annotation : getAnnotations()) {
        if (qualifiedName.equals(annotation.getQualifiedName())) return annotation;
      }
      return null;
    }

    /** Writes the modifier before the declaration's type (or out of its modifiers). */
    @Override
    public void setModifierProperty(String name, boolean value) {
      if (myOwner.current() != myOwner) {
        myOwner.current().getModifierList().setModifierProperty(name, value);
        return;
      }
      if (hasModifierProperty(name) == value) return;
      TreePath path = myOwner.treePath();
      Tree leaf = path.getLeaf();
      ModifiersTree modifiers = modifiers(leaf);
      var positions = model.trees.getSourcePositions();
      CompilationUnitTree unit = path.getCompilationUnit();
      String text = source(unit);
      int start = (int)positions.getStartPosition(unit, modifiers);
      int end = (int)positions.getEndPosition(unit, modifiers);
      if (value) {
        int offset = end > 0 ? end : (int)positions.getStartPosition(unit, leaf);
        TextEdits.replace(myOwner.getContainingFile(), offset, offset, end > 0 ? " " + name : name + " ");
      }
      else {
        TextEdits.replace(myOwner.getContainingFile(), start, end, text.substring(start, end).replaceFirst("\\b" + name + "\\b\\s*", ""));
      }
    }

    private static ModifiersTree modifiers(Tree leaf) {
      return leaf instanceof ClassTree c ? c.getModifiers() : leaf instanceof MethodTree m ? m.getModifiers() : ((VariableTree)leaf).getModifiers();
    }

    @Override
    public PsiAnnotation addAnnotation(String qualifiedName) {
      if (myOwner.current() != myOwner) return myOwner.current().getModifierList().addAnnotation(qualifiedName);
      TreePath path = myOwner.treePath();
      Tree leaf = path.getLeaf();
      var modifiers = modifiers(leaf);
      var positions = model.trees.getSourcePositions();
      long start = positions.getStartPosition(path.getCompilationUnit(), modifiers);
      int offset = (int)(start >= 0 ? start : positions.getStartPosition(path.getCompilationUnit(), leaf));
      String text = source(path.getCompilationUnit());
      int lineStart = text.lastIndexOf('\n', offset - 1) + 1;
      String indent = text.substring(lineStart, offset).isBlank() ? text.substring(lineStart, offset) : "";
      String qualifiedOwner = myOwner instanceof PsiClass psiClass ? psiClass.getQualifiedName() : null;
      HeadlessProject.of(model.project).write(java.nio.file.Path.of(path.getCompilationUnit().getSourceFile().toUri()),
                                              text.substring(0, offset) + "@" + qualifiedName + "\n" + indent + text.substring(offset));
      // The added annotation is found again only when the owner is a class; for a method, field or
      // parameter this returns null, unlike IntelliJ, which returns the new annotation.
      PsiClass rebuilt = qualifiedOwner == null ? null : JavaPsiFacade.getInstance(model.project).findClass(qualifiedOwner, null);
      return rebuilt == null ? null : rebuilt.getModifierList().findAnnotation(qualifiedName);
    }

    @Override
    public PsiFile getContainingFile() { return myOwner.getContainingFile(); }

    @Override
    public PsiElement getParent() { return myOwner; }

    @Override
    public boolean equals(Object o) { return o instanceof ModifierListImpl other && myOwner.equals(other.myOwner); }

    @Override
    public int hashCode() { return myOwner.hashCode() + 2; }
  }

  static final class AnnotationImpl extends BaseImpl implements PsiAnnotation {
    private final AnnotationMirror myMirror;
    private final ElementImpl<?> myOwner;

    AnnotationImpl(JavacModel model, AnnotationMirror mirror, ElementImpl<?> owner) {
      super(model);
      myMirror = mirror;
      myOwner = owner;
    }

    @Override
    TreePath treePath() { return model.trees.getPath(myOwner.element, myMirror); }

    @Override
    public PsiFile getContainingFile() { return myOwner.getContainingFile(); }

    @Override
    public String getQualifiedName() { return ((TypeElement)myMirror.getAnnotationType().asElement()).getQualifiedName().toString(); }

    @Override
    public PsiJavaCodeReferenceElement getNameReferenceElement() {
      return new ReferenceImpl(this, model.psi(myMirror.getAnnotationType().asElement()), getQualifiedName());
    }

    private PsiAnnotationMemberValue find(Map<? extends ExecutableElement, ? extends AnnotationValue> values, String attributeName) {
      String name = attributeName == null ? "value" : attributeName;
      for (var entry : values.entrySet()) {
        if (entry.getKey().getSimpleName().contentEquals(name)) return value(entry.getValue());
      }
      return null;
    }

    @Override
    public PsiAnnotationMemberValue findAttributeValue(String attributeName) {
      return find(model.elements.getElementValuesWithDefaults(myMirror), attributeName);
    }

    @Override
    public PsiAnnotationMemberValue findDeclaredAttributeValue(String attributeName) {
      return find(myMirror.getElementValues(), attributeName);
    }

    private PsiAnnotationMemberValue value(AnnotationValue value) {
      Object v = value.getValue();
      if (v instanceof AnnotationMirror nested) return new AnnotationImpl(model, nested, myOwner);
      if (v instanceof List<?> list) {
        PsiAnnotationMemberValue[] initializers = list.stream().map(o -> value((AnnotationValue)o)).toArray(PsiAnnotationMemberValue[]::new);
        return new ArrayValueImpl(this, value, initializers);
      }
      if (v instanceof TypeMirror type) return new ClassLiteralImpl(this, value, model.type(type));
      if (v instanceof VariableElement constant) return new ReferenceExpressionImpl(this, value, model.psi(constant));
      return new LiteralImpl(this, value);
    }

    @Override
    public PsiAnnotationOwner getOwner() { return myOwner.getModifierList(); }

    @Override
    public PsiAnnotationParameterList getParameterList() {
      PsiNameValuePair[] attributes = myMirror.getElementValues().entrySet().stream()
        .map(e -> new NameValuePairImpl(this, e.getKey().getSimpleName().toString(), value(e.getValue())))
        .toArray(PsiNameValuePair[]::new);
      return new AnnotationParameterListImpl(this, attributes);
    }

    @Override
    public PsiElement getParent() { return myOwner.getModifierList(); }

    @Override
    public boolean equals(Object o) { return o instanceof AnnotationImpl other && myMirror == other.myMirror && myOwner.equals(other.myOwner); }

    @Override
    public int hashCode() { return System.identityHashCode(myMirror); }

    @Override
    public String toString() { return "@" + getQualifiedName(); }
  }

  /** The attributes written in an annotation. */
  static final class AnnotationParameterListImpl extends BaseImpl implements PsiAnnotationParameterList {
    private final AnnotationImpl myAnnotation;
    private final PsiNameValuePair[] myAttributes;

    AnnotationParameterListImpl(AnnotationImpl annotation, PsiNameValuePair[] attributes) {
      super(annotation.model);
      myAnnotation = annotation;
      myAttributes = attributes;
    }

    @Override
    public PsiNameValuePair[] getAttributes() { return myAttributes; }

    @Override
    public PsiFile getContainingFile() { return myAnnotation.getContainingFile(); }

    @Override
    public PsiElement getParent() { return myAnnotation; }

    /**
     * Spans the whole annotation, unlike IntelliJ, where the parameter list spans only its
     * parentheses.
     */
    @Override
    public TextRange getTextRange() { return myAnnotation.getTextRange(); }
  }

  /** One {@code name = value} of an annotation. */
  static final class NameValuePairImpl extends BaseImpl implements PsiNameValuePair {
    private final AnnotationImpl myAnnotation;
    private final String myName;
    private final PsiAnnotationMemberValue myValue;

    NameValuePairImpl(AnnotationImpl annotation, String name, PsiAnnotationMemberValue value) {
      super(annotation.model);
      myAnnotation = annotation;
      myName = name;
      myValue = value;
    }

    @Override
    public String getName() { return myName; }

    @Override
    public PsiAnnotationMemberValue getValue() { return myValue; }

    @Override
    public PsiFile getContainingFile() { return myAnnotation.getContainingFile(); }

    /**
     * The pair's parent is the annotation, unlike IntelliJ, where it is the annotation's parameter
     * list.
     */
    @Override
    public PsiElement getParent() { return myAnnotation; }

    @Override
    public TextRange getTextRange() { return myAnnotation.getTextRange(); }
  }

  /** An annotation attribute value; its text is javac's rendering of the value. */
  abstract static class ValueImpl extends BaseImpl implements PsiExpression {
    final AnnotationImpl myAnnotation;
    final AnnotationValue myValue;

    ValueImpl(AnnotationImpl annotation, AnnotationValue value) {
      super(annotation.model);
      myAnnotation = annotation;
      myValue = value;
    }

    @Override
    public PsiFile getContainingFile() { return myAnnotation.getContainingFile(); }

    /**
     * A value's parent is the annotation even inside an array or a name-value pair, unlike
     * IntelliJ, where it is the enclosing pair or array initializer.
     */
    @Override
    public PsiElement getParent() { return myAnnotation; }

    /**
     * Each value spans its whole annotation, unlike IntelliJ, where a value spans only its own
     * text.
     */
    @Override
    public TextRange getTextRange() { return myAnnotation.getTextRange(); }

    @Override
    public String getText() { return myValue.toString(); }

    /**
     * Values have no type here, unlike IntelliJ, where a literal has its type; only
     * ClassLiteralImpl overrides this.
     */
    @Override
    public PsiType getType() { return null; }

    @Override
    public boolean equals(Object o) { return o instanceof ValueImpl other && myValue == other.myValue && myAnnotation.equals(other.myAnnotation); }

    @Override
    public int hashCode() { return System.identityHashCode(myValue); }
  }

  static final class LiteralImpl extends ValueImpl implements PsiLiteralExpression {
    LiteralImpl(AnnotationImpl annotation, AnnotationValue value) { super(annotation, value); }

    @Override
    public Object getValue() { return myValue.getValue(); }
  }

  static final class ClassLiteralImpl extends ValueImpl implements PsiClassObjectAccessExpression, PsiTypeElement {
    private final PsiType myType;

    ClassLiteralImpl(AnnotationImpl annotation, AnnotationValue value, PsiType type) {
      super(annotation, value);
      myType = type;
    }

    /**
     * The class literal is its own operand, so getType gives the named type itself, not the
     * java.lang.Class type that IntelliJ gives for a class literal expression.
     */
    @Override
    public PsiTypeElement getOperand() { return this; }

    @Override
    public PsiType getType() { return myType; }
  }

  static final class ReferenceExpressionImpl extends ValueImpl implements PsiReferenceExpression {
    private final PsiElement myTarget;

    ReferenceExpressionImpl(AnnotationImpl annotation, AnnotationValue value, PsiElement target) {
      super(annotation, value);
      myTarget = target;
    }

    @Override
    public PsiElement getElement() { return this; }

    @Override
    public PsiElement resolve() { return myTarget; }

    @Override
    public String getQualifiedName() { return myValue.toString(); }

    @Override
    public String getReferenceName() { return ((PsiNamedElement)myTarget).getName(); }

    /**
     * No name element, unlike IntelliJ, where a reference expression has its identifier.
     */
    @Override
    public PsiElement getReferenceNameElement() { return null; }

    @Override
    public PsiExpression getQualifierExpression() { return null; }
  }

  static final class ArrayValueImpl extends ValueImpl implements PsiArrayInitializerMemberValue {
    private final PsiAnnotationMemberValue[] myInitializers;

    ArrayValueImpl(AnnotationImpl annotation, AnnotationValue value, PsiAnnotationMemberValue[] initializers) {
      super(annotation, value);
      myInitializers = initializers;
    }

    @Override
    public PsiAnnotationMemberValue[] getInitializers() { return myInitializers; }
  }

  /** The name reference of an annotation. */
  static final class ReferenceImpl extends BaseImpl implements PsiJavaCodeReferenceElement {
    private final AnnotationImpl myAnnotation;
    private final PsiElement myTarget;
    private final String myName;

    ReferenceImpl(AnnotationImpl annotation, PsiElement target, String name) {
      super(annotation.model);
      myAnnotation = annotation;
      myTarget = target;
      myName = name;
    }

    @Override
    public PsiFile getContainingFile() { return myAnnotation.getContainingFile(); }

    @Override
    public PsiElement getParent() { return myAnnotation; }

    /**
     * Spans the whole annotation, unlike IntelliJ, where the reference covers only the
     * annotation's name.
     */
    @Override
    public TextRange getTextRange() { return myAnnotation.getTextRange(); }

    @Override
    public PsiElement getElement() { return this; }

    @Override
    public PsiElement resolve() { return myTarget; }

    @Override
    public String getQualifiedName() { return myName; }

    @Override
    public String getReferenceName() { return myName.substring(myName.lastIndexOf('.') + 1); }
  }

  static final class IdentifierImpl extends BaseImpl implements PsiIdentifier {
    private final ElementImpl<?> myOwner;
    private final int myOffset;

    IdentifierImpl(ElementImpl<?> owner, int offset) {
      super(owner.model);
      myOwner = owner;
      myOffset = offset;
    }

    @Override
    public PsiFile getContainingFile() { return myOwner.getContainingFile(); }

    @Override
    public PsiElement getParent() { return myOwner; }

    @Override
    public TextRange getTextRange() { return new TextRange(myOffset, myOffset + myOwner.getName().length()); }

    @Override
    public String getText() { return myOwner.getName(); }

    @Override
    public boolean equals(Object o) { return o instanceof IdentifierImpl other && myOwner.equals(other.myOwner); }

    @Override
    public int hashCode() { return myOwner.hashCode() + 3; }
  }

  /** A source file. */
  static final class JavaFileImpl extends BaseImpl implements PsiJavaFile {
    private final CompilationUnitTree myUnit;

    JavaFileImpl(JavacModel model, CompilationUnitTree unit) {
      super(model);
      myUnit = unit;
    }

    @Override
    public PsiFile getContainingFile() { return this; }

    /**
     * A file has no parent here, unlike IntelliJ, where a file's parent is its directory.
     */
    @Override
    public PsiElement getParent() { return null; }

    @Override
    public VirtualFile getVirtualFile() { return VirtualFile.of(java.nio.file.Path.of(myUnit.getSourceFile().toUri())); }

    @Override
    public String getName() { return getVirtualFile().getName(); }

    @Override
    public String getText() { return source(myUnit); }

    @Override
    public TextRange getTextRange() { return new TextRange(0, getText().length()); }

    @Override
    public PsiClass[] getClasses() {
      List<PsiClass> result = new ArrayList<>();
      for (Tree tree : myUnit.getTypeDecls()) {
        if (tree instanceof ClassTree) result.add((PsiClass)model.psi(TreePath.getPath(myUnit, tree)));
      }
      return result.toArray(PsiClass.EMPTY_ARRAY);
    }

    @Override
    public String toString() { return "PsiJavaFile:" + getName(); }
  }

  /** A class file in a jar. */
  static final class LibraryFileImpl extends BaseImpl implements PsiFile {
    private final VirtualFile myFile;

    LibraryFileImpl(JavacModel model, VirtualFile file) {
      super(model);
      myFile = file;
    }

    @Override
    public PsiFile getContainingFile() { return this; }

    /**
     * No parent, unlike IntelliJ, where a file's parent is its directory.
     */
    @Override
    public PsiElement getParent() { return null; }

    @Override
    public VirtualFile getVirtualFile() { return myFile; }

    @Override
    public String getName() { return myFile.getName(); }

    @Override
    public String getText() { return ""; }

    @Override
    public TextRange getTextRange() { return new TextRange(0, 0); }

    @Override
    public boolean equals(Object o) { return o instanceof LibraryFileImpl other && myFile.equals(other.myFile); }

    @Override
    public int hashCode() { return myFile.hashCode(); }
  }

  /** An expression or statement of a method body. */
  static class TreeImpl extends BaseImpl implements PsiExpression {
    final TreePath myPath;

    TreeImpl(JavacModel model, TreePath path) {
      super(model);
      myPath = path;
    }

    @Override
    TreePath treePath() { return myPath; }

    @Override
    public PsiElement getParent() { return model.psi(myPath.getParentPath()); }

    @Override
    public PsiType getType() { return model.type(model.trees.getTypeMirror(myPath)); }

    @Override
    public boolean equals(Object o) { return o instanceof TreeImpl other && myPath.getLeaf() == other.myPath.getLeaf(); }

    @Override
    public int hashCode() { return System.identityHashCode(myPath.getLeaf()); }

    @Override
    public String toString() { return "PsiExpression:" + getText(); }
  }

  /** A name in a method body: {@code name} or {@code qualifier.name}. */
  static final class RefImpl extends TreeImpl implements PsiReferenceExpression {
    RefImpl(JavacModel model, TreePath path) { super(model, path); }

    @Override
    public PsiElement getElement() { return this; }

    @Override
    public PsiElement resolve() { return model.psi(model.trees.getElement(myPath)); }

    @Override
    public String getQualifiedName() { return myPath.getLeaf().toString(); }

    @Override
    public String getReferenceName() {
      Tree leaf = myPath.getLeaf();
      return leaf instanceof MemberSelectTree select ? select.getIdentifier().toString() : ((IdentifierTree)leaf).getName().toString();
    }

    @Override
    public PsiElement getReferenceNameElement() {
      TextRange range = getTextRange();
      if (range == null || range.getEndOffset() < 0) return null;
      return new NameImpl(this, range.getEndOffset() - getReferenceName().length());
    }

    @Override
    public PsiExpression getQualifierExpression() {
      return myPath.getLeaf() instanceof MemberSelectTree select
             ? (PsiExpression)model.psi(new TreePath(myPath, select.getExpression())) : null;
    }
  }

  /** The identifier of a name in a method body; its parent is the reference. */
  static final class NameImpl extends BaseImpl implements PsiIdentifier {
    private final RefImpl myReference;
    private final int myOffset;

    NameImpl(RefImpl reference, int offset) {
      super(reference.model);
      myReference = reference;
      myOffset = offset;
    }

    @Override
    public PsiFile getContainingFile() { return myReference.getContainingFile(); }

    @Override
    public PsiElement getParent() { return myReference; }

    @Override
    public TextRange getTextRange() { return new TextRange(myOffset, myOffset + getText().length()); }

    @Override
    public String getText() { return myReference.getReferenceName(); }

    @Override
    public boolean equals(Object o) { return o instanceof NameImpl other && myReference.equals(other.myReference); }

    @Override
    public int hashCode() { return myReference.hashCode() + 3; }
  }

  static final class CallImpl extends TreeImpl implements PsiMethodCallExpression {
    CallImpl(JavacModel model, TreePath path) { super(model, path); }

    private MethodInvocationTree call() { return (MethodInvocationTree)myPath.getLeaf(); }

    @Override
    public PsiMethod resolveMethod() { return (PsiMethod)model.psi(model.trees.getElement(myPath)); }

    @Override
    public PsiExpression[] getArguments() {
      return call().getArguments().stream().map(a -> (PsiExpression)model.psi(new TreePath(myPath, a))).toArray(PsiExpression[]::new);
    }

    @Override
    public PsiExpression getQualifierExpression() {
      ExpressionTree select = call().getMethodSelect();
      if (!(select instanceof MemberSelectTree member)) return null;
      return (PsiExpression)model.psi(new TreePath(new TreePath(myPath, select), member.getExpression()));
    }

    @Override
    public PsiReferenceExpression getMethodExpression() {
      return (PsiReferenceExpression)model.psi(new TreePath(myPath, call().getMethodSelect()));
    }

    @Override
    public PsiExpressionList getArgumentList() { return new ArgumentListImpl(this); }
  }

  /** The arguments of a call. */
  static final class ArgumentListImpl extends BaseImpl implements PsiExpressionList {
    private final CallImpl myCall;

    ArgumentListImpl(CallImpl call) {
      super(call.model);
      myCall = call;
    }

    @Override
    public PsiExpression[] getExpressions() { return myCall.getArguments(); }

    @Override
    TreePath treePath() { return myCall.myPath; }

    @Override
    public PsiElement getParent() { return myCall; }
  }

}
