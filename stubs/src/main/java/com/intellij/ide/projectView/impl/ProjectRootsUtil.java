// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ide.projectView.impl;

import com.intellij.openapi.roots.TestSourcesFilter;
import com.intellij.psi.PsiFile;

public final class ProjectRootsUtil {
  private ProjectRootsUtil() {
  }

  public static boolean isInTestSource(PsiFile file) {
    return file != null && TestSourcesFilter.isTestSources(file.getVirtualFile(), file.getProject());
  }
}
