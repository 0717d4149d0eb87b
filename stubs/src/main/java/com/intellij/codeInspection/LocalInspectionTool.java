// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInspection;

import com.intellij.psi.PsiElementVisitor;

public abstract class LocalInspectionTool {
  public abstract PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly);

  /**
   * Full simple name, unlike the platform, which drops an "Inspection" suffix.
   */
  public String getShortName() { return getClass().getSimpleName(); }
}
