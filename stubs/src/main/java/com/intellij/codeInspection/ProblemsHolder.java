// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

/** Collects the problems an inspection reports on one file. */
public class ProblemsHolder {
  private final PsiFile myFile;
  private final List<ProblemDescriptor> myResults = new ArrayList<>();

  public ProblemsHolder(PsiFile file) { myFile = file; }

  public void registerProblem(PsiElement element, String descriptionTemplate, LocalQuickFix... fixes) {
    myResults.add(new ProblemDescriptor(element, descriptionTemplate, List.of(fixes)));
  }

  public List<ProblemDescriptor> getResults() { return myResults; }

  public PsiFile getFile() { return myFile; }

  public Project getProject() { return myFile.getProject(); }
}
