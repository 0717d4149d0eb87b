// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public interface CodeInsightActionHandler {
  void invoke(Project project, Editor editor, PsiFile file);

  boolean startInWriteAction();
}
