// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in): members that the element factory makes
// from text; they are in no file until a class adds a copy of them (PsiImpl.ClassImpl.add).
package com.intellij.headless;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.*;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class TemplateMembers {
  private static final List<String> MODIFIERS = List.of(PsiModifier.PUBLIC, PsiModifier.PROTECTED, PsiModifier.PRIVATE, PsiModifier.STATIC,
                                                        PsiModifier.ABSTRACT, PsiModifier.FINAL);

  private TemplateMembers() {
  }

  static PsiField field(Project project, String name, PsiType type) { return new FieldTemplate(project, name, type); }

  static PsiMethod method(Project project, String name, PsiType returnType) {
    return new MethodTemplate(project, List.of(PsiModifier.PUBLIC), returnType, returnType.getCanonicalText(), name, "() {\n}");
  }

  static PsiParameter parameter(Project project, String name, PsiType type) { return new ParameterTemplate(project, name, type); }

  /** {@code [modifiers] TYPE NAME(...) BODY} */
  static PsiMethod methodFromText(Project project, PsiElementFactory factory, String text, PsiElement context) {
    // IntelliJ's factory parses the whole text, but here only leading words from MODIFIERS count
    // as modifiers, and every other word before the name becomes return type text. For example,
    // "static synchronized void run() {}" gives the modifiers [static], the name run and the
    // return type "synchronized void".
    String head = text.substring(0, text.indexOf('(')).trim();
    List<String> words = new ArrayList<>(List.of(head.split("\\s+")));
    List<String> modifiers = new ArrayList<>();
    while (!words.isEmpty() && MODIFIERS.contains(words.get(0))) modifiers.add(words.remove(0));
    String name = words.remove(words.size() - 1);
    String returnType = String.join(" ", words);
    return new MethodTemplate(project, modifiers, factory.createTypeFromText(returnType, context), returnType, name,
                              text.substring(text.indexOf('(')));
  }

  abstract static class TemplateImpl extends UserDataHolderBase implements PsiModifierListOwner, PsiNamedElement {
    private final Project myProject;
    final String myName;
    final Set<String> myModifiers = new LinkedHashSet<>();

    TemplateImpl(Project project, String name, List<String> modifiers) {
      myProject = project;
      myName = name;
      myModifiers.addAll(modifiers);
    }

    /** The text after the modifiers. */
    abstract String declaration();

    @Override
    public String getText() { return (myModifiers.isEmpty() ? "" : String.join(" ", myModifiers) + " ") + declaration(); }

    @Override
    public String getName() { return myName; }

    /**
     * IntelliJ's factory elements have a name identifier and sit in a dummy file with text ranges.
     * Here the identifier, containing class, containing file, parent and text range are all null.
     */
    public PsiIdentifier getNameIdentifier() { return null; }

    public PsiClass getContainingClass() { return null; }

    @Override
    public Project getProject() { return myProject; }

    @Override
    public PsiFile getContainingFile() { return null; }

    @Override
    public GlobalSearchScope getResolveScope() { return GlobalSearchScope.allScope(myProject); }

    @Override
    public boolean isValid() { return true; }

    @Override
    public PsiElement getParent() { return null; }

    @Override
    public TextRange getTextRange() { return null; }

    @Override
    public PsiModifierList getModifierList() { return new ModifierListTemplate(this); }

    @Override
    public String toString() { return getClass().getSimpleName() + ":" + myName; }
  }

  static final class FieldTemplate extends TemplateImpl implements PsiField {
    private final PsiType myType;

    FieldTemplate(Project project, String name, PsiType type) {
      super(project, name, List.of(PsiModifier.PRIVATE));
      myType = type;
    }

    @Override
    String declaration() { return myType.getCanonicalText() + " " + myName + ";"; }

    @Override
    public PsiType getType() { return myType; }
  }

  static final class MethodTemplate extends TemplateImpl implements PsiMethod {
    private final PsiType myReturnType;
    private final String myReturnTypeText;
    private final String myRest;

    MethodTemplate(Project project, List<String> modifiers, PsiType returnType, String returnTypeText, String name, String rest) {
      super(project, name, modifiers);
      myReturnType = returnType;
      myReturnTypeText = returnTypeText;
      myRest = rest;
    }

    @Override
    String declaration() { return myReturnTypeText + " " + myName + myRest; }

    @Override
    public PsiType getReturnType() { return myReturnType; }

    /** The template's own parameters are not kept: a parameter is added to the method that a class added. */
    @Override
    public PsiParameterList getParameterList() { return new ParameterListTemplate(this); }

    @Override
    public boolean isConstructor() { return false; }

    @Override
    public PsiMethod[] findSuperMethods() { return PsiMethod.EMPTY_ARRAY; }

    @Override
    public PsiTypeParameter[] getTypeParameters() { return PsiTypeParameter.EMPTY_ARRAY; }
  }

  static final class ParameterTemplate extends TemplateImpl implements PsiParameter {
    private final PsiType myType;

    ParameterTemplate(Project project, String name, PsiType type) {
      super(project, name, List.of());
      myType = type;
    }

    @Override
    String declaration() { return myType.getCanonicalText() + " " + myName; }

    @Override
    public PsiType getType() { return myType; }

    @Override
    public PsiElement getDeclarationScope() { return null; }
  }

  static final class ParameterListTemplate extends UserDataHolderBase implements PsiParameterList {
    private final MethodTemplate myMethod;

    ParameterListTemplate(MethodTemplate method) { myMethod = method; }

    @Override
    public PsiParameter[] getParameters() { return PsiParameter.EMPTY_ARRAY; }

    @Override
    public Project getProject() { return myMethod.getProject(); }

    @Override
    public PsiFile getContainingFile() { return null; }

    @Override
    public GlobalSearchScope getResolveScope() { return myMethod.getResolveScope(); }

    @Override
    public boolean isValid() { return true; }

    @Override
    public PsiElement getParent() { return myMethod; }

    @Override
    public String getText() { return "()"; }

    @Override
    public TextRange getTextRange() { return null; }
  }

  static final class ModifierListTemplate extends UserDataHolderBase implements PsiModifierList {
    private final TemplateImpl myOwner;

    ModifierListTemplate(TemplateImpl owner) { myOwner = owner; }

    @Override
    public boolean hasModifierProperty(String name) {
      if (PsiModifier.PACKAGE_LOCAL.equals(name)) {
        return !myOwner.myModifiers.contains(PsiModifier.PUBLIC) && !myOwner.myModifiers.contains(PsiModifier.PROTECTED)
               && !myOwner.myModifiers.contains(PsiModifier.PRIVATE);
      }
      return myOwner.myModifiers.contains(name);
    }

    @Override
    public void setModifierProperty(String name, boolean value) {
      if (value) myOwner.myModifiers.add(name);
      else myOwner.myModifiers.remove(name);
    }

    @Override
    public PsiAnnotation[] getAnnotations() { return PsiAnnotation.EMPTY_ARRAY; }

    @Override
    public PsiAnnotation findAnnotation(String qualifiedName) { return null; }

    /**
     * Annotations written in the text are not kept, so getAnnotations is always empty, and adding
     * one throws. In IntelliJ, an element made from text holds its annotations and accepts new
     * ones.
     */
    @Override
    public PsiAnnotation addAnnotation(String qualifiedName) { throw new UnsupportedOperationException("a template has no file"); }

    @Override
    public Project getProject() { return myOwner.getProject(); }

    @Override
    public PsiFile getContainingFile() { return null; }

    @Override
    public GlobalSearchScope getResolveScope() { return myOwner.getResolveScope(); }

    @Override
    public boolean isValid() { return true; }

    @Override
    public PsiElement getParent() { return myOwner; }

    @Override
    public String getText() { return String.join(" ", myOwner.myModifiers); }

    @Override
    public TextRange getTextRange() { return null; }
  }
}
