// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.psi.search.GlobalSearchScope;

public abstract class JavaPsiFacade {
  public static JavaPsiFacade getInstance(Project project) { return project.getService(JavaPsiFacade.class); }

  public static PsiElementFactory getElementFactory(Project project) { return getInstance(project).getElementFactory(); }

  public abstract PsiClass findClass(String qualifiedName, GlobalSearchScope scope);

  public abstract PsiClass[] findClasses(String qualifiedName, GlobalSearchScope scope);

  public abstract PsiPackage findPackage(String qualifiedName);

  public abstract PsiElementFactory getElementFactory();

  public abstract boolean isInPackage(PsiElement element, PsiPackage aPackage);

  public abstract Project getProject();
}
