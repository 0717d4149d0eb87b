// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.module;

import com.intellij.headless.HeadlessProject;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class ModuleUtilCore {
  /** The module whose content or libraries hold the element's file (one module: every jar is its library); none for JDK classes. */
  public static Module findModuleForPsiElement(PsiElement element) {
    if (element == null) return null;
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    if (virtualFile == null) return null;
    Module module = HeadlessProject.of(element.getProject()).getModule();
    return module.getModuleWithDependenciesAndLibrariesScope(true).contains(virtualFile) ? module : null;
  }
}
