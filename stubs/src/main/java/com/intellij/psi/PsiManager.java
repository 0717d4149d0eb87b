// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class PsiManager {
  public static PsiManager getInstance(Project project) { return project.getService(PsiManager.class); }

  public abstract PsiFile findFile(VirtualFile file);

  public abstract PsiDirectory findDirectory(VirtualFile file);

  public abstract Project getProject();

  /**
   * All projects share this one global counter; IntelliJ keeps one per project.
   */
  public com.intellij.psi.util.PsiModificationTracker getModificationTracker() { return com.intellij.psi.util.PsiModificationTracker.MODIFICATION_COUNT; }
}
