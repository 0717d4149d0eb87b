// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

public interface LocalQuickFix {
  LocalQuickFix[] EMPTY_ARRAY = new LocalQuickFix[0];

  default String getName() { return getFamilyName(); }

  String getFamilyName();

  void applyFix(Project project, ProblemDescriptor descriptor);
}
