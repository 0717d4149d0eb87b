// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.headless;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.search.GlobalSearchScope;

/** A directory of the project folder. Equal for the same directory. */
final class DirectoryImpl extends UserDataHolderBase implements PsiDirectory {
  private final Project myProject;
  private final VirtualFile myFile;

  DirectoryImpl(Project project, VirtualFile file) {
    myProject = project;
    myFile = file;
  }

  @Override
  public String getName() { return myFile.getName(); }

  @Override
  public VirtualFile getVirtualFile() { return myFile; }

  @Override
  public PsiFile findFile(String name) {
    VirtualFile child = myFile.findChild(name);
    return child == null ? null : PsiManager.getInstance(myProject).findFile(child);
  }

  @Override
  public Project getProject() { return myProject; }

  @Override
  public PsiFile getContainingFile() { return null; }

  @Override
  public GlobalSearchScope getResolveScope() { return GlobalSearchScope.allScope(myProject); }

  @Override
  public boolean isValid() { return myFile.isDirectory(); }

  @Override
  public PsiElement getParent() {
    VirtualFile parent = myFile.getParent();
    return parent == null ? null : new DirectoryImpl(myProject, parent);
  }

  @Override
  public String getText() { return null; }

  @Override
  public TextRange getTextRange() { return null; }

  @Override
  public boolean equals(Object o) { return o instanceof DirectoryImpl other && myFile.equals(other.myFile); }

  @Override
  public int hashCode() { return myFile.hashCode(); }

  @Override
  public String toString() { return "PsiDirectory:" + myFile.getPath(); }
}
