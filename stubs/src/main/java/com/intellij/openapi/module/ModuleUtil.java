// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.module;

import com.intellij.headless.HeadlessProject;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public final class ModuleUtil {
  private ModuleUtil() {
  }

  public static Module findModuleForPsiElement(com.intellij.psi.PsiElement element) { return ModuleUtilCore.findModuleForPsiElement(element); }

  /** The module whose content or libraries hold the file. */
  public static Module findModuleForFile(VirtualFile file, Project project) {
    Module module = HeadlessProject.of(project).getModule();
    return module.getModuleWithDependenciesAndLibrariesScope(true).contains(file) ? module : null;
  }
}
