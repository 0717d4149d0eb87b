// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.module;

import com.intellij.headless.HeadlessProject;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public final class ModuleUtilCore {
  /** The module whose content holds the element's file; none for library and JDK classes. */
  public static Module findModuleForPsiElement(PsiElement element) {
    if (element == null) return null;
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    if (virtualFile == null) return null;
    Module module = HeadlessProject.of(element.getProject()).getModule();
    return module.getModuleContentScope().contains(virtualFile) ? module : null;
  }
}
