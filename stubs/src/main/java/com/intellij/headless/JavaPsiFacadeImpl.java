// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.headless;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.*;
import com.intellij.psi.search.GlobalSearchScope;

import javax.lang.model.element.Element;
import javax.lang.model.element.PackageElement;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeMirror;
import java.util.Arrays;

final class JavaPsiFacadeImpl extends JavaPsiFacade implements PsiElementFactory {
  private final HeadlessProject myProject;

  JavaPsiFacadeImpl(HeadlessProject project) { myProject = project; }

  private JavacModel model() { return myProject.getModel(); }

  /** A class of the sources or the jars in the scope; the JDK's own classes are in every scope that searches libraries. */
  static boolean inScope(JavacModel model, Element element, GlobalSearchScope scope) {
    if (scope == null) return true;
    VirtualFile file = model.virtualFile(element);
    return file == null ? scope.isSearchInLibraries() : scope.contains(file);
  }

  @Override
  public PsiClass findClass(String qualifiedName, GlobalSearchScope scope) {
    // A null name or scope is accepted here, a null scope searching everywhere, though the
    // platform declares both parameters not-null.
    if (qualifiedName == null) return null;
    TypeElement element = model().elements.getTypeElement(qualifiedName);
    return element != null && inScope(model(), element, scope) ? (PsiClass)model().psi(element) : null;
  }

  @Override
  public PsiClass[] findClasses(String qualifiedName, GlobalSearchScope scope) {
    // This gives at most one class here; the platform may find several classes of one name in the
    // scope.
    PsiClass psiClass = findClass(qualifiedName, scope);
    return psiClass == null ? PsiClass.EMPTY_ARRAY : new PsiClass[]{psiClass};
  }

  @Override
  public PsiPackage findPackage(String qualifiedName) { return (PsiPackage)model().psi(model().elements.getPackageElement(qualifiedName)); }

  @Override
  public PsiElementFactory getElementFactory() { return this; }

  @Override
  public boolean isInPackage(PsiElement element, PsiPackage aPackage) {
    if (!(element instanceof PsiImpl.ElementImpl<?> e) || !(aPackage instanceof PsiImpl.PackageImpl p)) return false;
    PackageElement elementPackage = model().elements.getPackageOf(e.element);
    return elementPackage.equals(p.element);
  }

  @Override
  public Project getProject() { return myProject; }

  @Override
  public PsiClassType createType(PsiClass aClass) {
    return (PsiClassType)model().type(model().types.getDeclaredType(((PsiImpl.ClassImpl)aClass).element));
  }

  @Override
  public PsiClassType createType(PsiClass aClass, PsiType... parameters) {
    TypeMirror[] arguments = Arrays.stream(parameters).map(TypeImpl::mirror).toArray(TypeMirror[]::new);
    return (PsiClassType)model().type(model().types.getDeclaredType(((PsiImpl.ClassImpl)aClass).element, arguments));
  }

  private PsiClassType createTypeByFQClassName(String qName) {
    PsiClass psiClass = findClass(qName, null);
    return psiClass == null ? null : createType(psiClass);
  }

  @Override
  public PsiType createTypeFromText(String text, PsiElement context) {
    // Only primitive names, fully qualified class names and trailing [] are read, and the context
    // is unused; an unknown name gives null, where the platform returns an unresolved class type.
    String name = text.trim();
    if (name.endsWith("[]")) {
      PsiType component = createTypeFromText(name.substring(0, name.length() - 2), context);
      return component == null ? null : model().type(model().types.getArrayType(TypeImpl.mirror(component)));
    }
    for (var kind : javax.lang.model.type.TypeKind.values()) {
      if (kind.isPrimitive() && kind.name().toLowerCase().equals(name)) return model().type(model().types.getPrimitiveType(kind));
    }
    return createTypeByFQClassName(name);
  }

  @Override
  public PsiMethod createMethodFromText(String text, PsiElement context) { return TemplateMembers.methodFromText(myProject, this, text, context); }

  @Override
  public PsiField createField(String name, PsiType type) { return TemplateMembers.field(myProject, name, type); }

  @Override
  public PsiMethod createMethod(String name, PsiType returnType) { return TemplateMembers.method(myProject, name, returnType); }

  @Override
  public PsiParameter createParameter(String name, PsiType type) { return TemplateMembers.parameter(myProject, name, type); }
}
