// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml;

import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.search.GlobalSearchScope;

/** A fully qualified class name ('$' for nested classes allowed) to its class. */
public class PsiClassConverter extends Converter<PsiClass> {
  @Override
  public PsiClass fromString(String s, ConvertContext context) {
    if (s == null || s.isBlank()) return null;
    Project project = context.getProject();
    return JavaPsiFacade.getInstance(project).findClass(s.trim().replace('$', '.'), GlobalSearchScope.allScope(project));
  }

  @Override
  public String toString(PsiClass psiClass, ConvertContext context) { return psiClass == null ? null : psiClass.getQualifiedName(); }
}
