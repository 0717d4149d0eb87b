// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.util;

import com.intellij.headless.HeadlessProject;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FindClassUtil {
  private FindClassUtil() {
  }

  /** The modules that see the class in their sources or libraries. */
  public static Collection<Module> findModulesWithClass(Project project, String qualifiedName) {
    List<Module> result = new ArrayList<>();
    Module module = HeadlessProject.of(project).getModule();
    if (JavaPsiFacade.getInstance(project).findClass(qualifiedName, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module)) != null) {
      result.add(module);
    }
    return result;
  }
}
