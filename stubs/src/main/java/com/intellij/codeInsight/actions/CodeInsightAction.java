// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInsight.actions;

import com.intellij.codeInsight.CodeInsightActionHandler;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** An editor action: enabled when the editor's file suits it, performed by its handler on the project, editor and file. */
public abstract class CodeInsightAction extends AnAction {
  @Override
  public void update(AnActionEvent e) {
    Project project = e.getData(CommonDataKeys.PROJECT);
    Editor editor = e.getData(CommonDataKeys.EDITOR);
    PsiFile file = e.getData(CommonDataKeys.PSI_FILE);
    e.getPresentation().setEnabled(project != null && editor != null && file != null && isValidForFile(project, editor, file));
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    getHandler().invoke(e.getData(CommonDataKeys.PROJECT), e.getData(CommonDataKeys.EDITOR), e.getData(CommonDataKeys.PSI_FILE));
  }

  protected abstract CodeInsightActionHandler getHandler();

  protected boolean isValidForFile(Project project, Editor editor, PsiFile file) { return true; }
}
