// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.roots;

import com.intellij.headless.HeadlessProject;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The roots of a module: those of the host's layout that exist. */
public final class ModifiableRootModel {
  private static final List<String> SOURCE_ROOTS = List.of("src/main/java", "src/main/resources", "src/test/java", "src/test/resources");
  private final Module myModule;

  public ModifiableRootModel(Module module) { myModule = module; }

  public VirtualFile[] getSourceRoots() {
    List<VirtualFile> roots = new ArrayList<>();
    for (String root : SOURCE_ROOTS) {
      Path path = HeadlessProject.of(myModule.getProject()).getBase().resolve(root);
      if (Files.isDirectory(path)) roots.add(VirtualFile.of(path));
    }
    return roots.toArray(new VirtualFile[0]);
  }
}
