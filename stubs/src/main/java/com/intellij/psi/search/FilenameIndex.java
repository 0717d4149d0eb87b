// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.search;

import com.intellij.headless.HeadlessProject;
import com.intellij.headless.JavacModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

public final class FilenameIndex {
  /** The files with the extension in the project folder and in the jars that the scope holds. */
  public static Collection<VirtualFile> getAllFilesByExt(Project project, String ext, GlobalSearchScope scope) {
    HeadlessProject headless = HeadlessProject.of(project);
    List<Path> roots = new ArrayList<>(List.of(headless.getBase()));
    if (scope.isSearchInLibraries()) {
      for (Path jar : headless.getModel().getJars()) roots.add(JavacModel.jarRoot(jar).toNioPath());
    }
    List<VirtualFile> result = new ArrayList<>();
    for (Path root : roots) {
      try (Stream<Path> files = Files.walk(root)) {
        files.filter(p -> p.toString().endsWith("." + ext) && !p.toString().contains("/target/")).sorted()
          .map(VirtualFile::of).filter(scope::contains).forEach(result::add);
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
    return result;
  }
}
