// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public abstract class JavaElementVisitor extends PsiElementVisitor {
  @Override
  public void visitElement(PsiElement element) {
    if (element instanceof PsiClass psiClass) visitClass(psiClass);
    else if (element instanceof PsiMethod method) visitMethod(method);
    else if (element instanceof PsiField field) visitField(field);
  }

  public void visitClass(PsiClass aClass) {
  }

  public void visitMethod(PsiMethod method) {
  }

  public void visitField(PsiField field) {
  }
}
