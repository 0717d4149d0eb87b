// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

/** A directory of the project. */
public interface PsiDirectory extends PsiElement {
  PsiDirectory[] EMPTY_ARRAY = new PsiDirectory[0];

  String getName();

  VirtualFile getVirtualFile();

  /** The file of that name directly in the directory, or null. */
  PsiFile findFile(String name);
}
