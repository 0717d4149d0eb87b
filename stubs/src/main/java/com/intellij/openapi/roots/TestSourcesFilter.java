// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.JarFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

public final class TestSourcesFilter {
  private TestSourcesFilter() {
  }

  /** A file of the project (not of a jar) lying under a {@code src/test/} folder, the path taken from the project's base. */
  public static boolean isTestSources(VirtualFile file, Project project) {
    if (file == null || file.getFileSystem() instanceof JarFileSystem) return false;
    Path path = file.toNioPath().toAbsolutePath().normalize();
    String basePath = project == null ? null : project.getBasePath();
    if (basePath != null) {
      Path base = Path.of(basePath).toAbsolutePath().normalize();
      if (!path.startsWith(base)) return false;
      path = base.relativize(path);
    }
    String relative = "/" + path.toString().replace('\\', '/');
    return relative.contains("/src/test/");
  }
}
