// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.java.library;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;

import java.io.File;
import java.nio.file.Path;

public final class JavaLibraryUtil {
  private JavaLibraryUtil() {
  }

  /** The class is found in a library jar that the module sees; no module, no library. */
  public static boolean hasLibraryClass(Module module, String classFqn) {
    if (module == null) return false;
    return hasLibraryClass(module.getProject(), classFqn, GlobalSearchScope.moduleWithDependenciesAndLibrariesScope(module));
  }

  /** The class is found in a library jar of the project. */
  public static boolean hasLibraryClass(Project project, String classFqn) {
    if (project == null) return false;
    return hasLibraryClass(project, classFqn, GlobalSearchScope.allScope(project));
  }

  private static boolean hasLibraryClass(Project project, String classFqn, GlobalSearchScope scope) {
    for (PsiClass psiClass : JavaPsiFacade.getInstance(project).findClasses(classFqn, scope)) {
      PsiFile file = psiClass.getContainingFile();
      VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
      if (virtualFile != null && virtualFile.getFileSystem() instanceof JarFileSystem) return true;
    }
    return false;
  }

  /** A jar on the host's class path (the project's libraries) is named after the artifact of "group:artifact". */
  public static boolean hasLibraryJar(Module module, String mavenCoordinates) {
    if (module == null) return false;
    String artifactId = mavenCoordinates.substring(mavenCoordinates.indexOf(':') + 1);
    for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
      if (entry.isEmpty()) continue;
      Path name = Path.of(entry).getFileName();
      if (name != null && name.toString().endsWith(".jar") && name.toString().startsWith(artifactId)) return true;
    }
    return false;
  }
}
