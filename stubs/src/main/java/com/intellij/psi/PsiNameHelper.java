// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

import com.intellij.openapi.project.Project;

import javax.lang.model.SourceVersion;

public final class PsiNameHelper {
  private static final PsiNameHelper INSTANCE = new PsiNameHelper();

  public static PsiNameHelper getInstance(Project project) { return INSTANCE; }

  /** A Java identifier that is not a keyword. */
  public boolean isIdentifier(String text) { return text != null && SourceVersion.isName(text) && !text.contains("."); }
}
