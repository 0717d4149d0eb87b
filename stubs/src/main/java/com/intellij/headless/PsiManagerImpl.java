// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.headless;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.xml.XmlFileImpl;
import com.sun.source.tree.CompilationUnitTree;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class PsiManagerImpl extends PsiManager {
  private final HeadlessProject myProject;
  private final Map<VirtualFile, PsiFile> myXmlFiles = new ConcurrentHashMap<>();

  PsiManagerImpl(HeadlessProject project) { myProject = project; }

  @Override
  public PsiFile findFile(VirtualFile file) {
    if (file == null || file.isDirectory()) return null;
    if ("xml".equals(file.getExtension()) || "xsd".equals(file.getExtension())) return myXmlFiles.computeIfAbsent(file, f -> new XmlFileImpl(myProject, f));
    JavacModel model = myProject.getModel();
    if ("java".equals(file.getExtension())) {
      for (CompilationUnitTree unit : model.units) {
        if (Path.of(unit.getSourceFile().toUri()).equals(file.toNioPath())) return model.file(unit);
      }
      return null;
    }
    if ("class".equals(file.getExtension())) return new PsiImpl.LibraryFileImpl(model, file);
    // Any other extension gives null here, where IntelliJ gives a plain-text or binary PSI file; a
    // Java file outside the parsed sources also gives null.
    return null;
  }

  @Override
  public PsiDirectory findDirectory(VirtualFile file) { return file != null && file.isDirectory() ? new DirectoryImpl(myProject, file) : null; }

  @Override
  public Project getProject() { return myProject; }
}
