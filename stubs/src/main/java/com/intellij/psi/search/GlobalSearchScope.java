// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.search;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.function.Predicate;

/** A set of files: a predicate over the module's files and the library jars. */
public class GlobalSearchScope extends SearchScope {
  private final Project myProject;
  private final Predicate<VirtualFile> myFilter;
  private final boolean mySearchInLibraries;

  public GlobalSearchScope(Project project, Predicate<VirtualFile> filter, boolean searchInLibraries) {
    myProject = project;
    myFilter = filter;
    mySearchInLibraries = searchInLibraries;
  }

  public boolean contains(VirtualFile file) { return file != null && myFilter.test(file); }

  public boolean isSearchInLibraries() { return mySearchInLibraries; }

  public Project getProject() { return myProject; }

  public GlobalSearchScope union(SearchScope scope) {
    if (!(scope instanceof GlobalSearchScope other)) return this;
    return new GlobalSearchScope(myProject, file -> contains(file) || other.contains(file),
                                 mySearchInLibraries || other.mySearchInLibraries);
  }

  public GlobalSearchScope intersectWith(GlobalSearchScope other) {
    return new GlobalSearchScope(myProject, file -> contains(file) && other.contains(file),
                                 mySearchInLibraries && other.mySearchInLibraries);
  }

  public static GlobalSearchScope allScope(Project project) { return new GlobalSearchScope(project, file -> true, true); }

  public static GlobalSearchScope projectScope(Project project) {
    return new GlobalSearchScope(project, file -> !(file.getFileSystem() instanceof com.intellij.openapi.vfs.JarFileSystem), false);
  }

  public static GlobalSearchScope moduleWithDependenciesAndLibrariesScope(Module module) {
    return module.getModuleWithDependenciesAndLibrariesScope(true);
  }

  public static GlobalSearchScope moduleWithDependenciesAndLibrariesScope(Module module, boolean includeTests) {
    return module.getModuleWithDependenciesAndLibrariesScope(includeTests);
  }

  /** The module's files and its libraries (a module of this host has no module dependencies). */
  public static GlobalSearchScope moduleWithLibrariesScope(Module module) {
    return module.getModuleWithDependenciesAndLibrariesScope(true);
  }

  public static GlobalSearchScope moduleWithDependentsScope(Module module) { return module.getModuleContentScope(); }

  public static GlobalSearchScope moduleScope(Module module) { return module.getModuleContentScope(); }

  /** The module's sources (it has no module dependencies here), without libraries. */
  public static GlobalSearchScope moduleWithDependenciesScope(Module module) { return module.getModuleContentScope(); }
}
