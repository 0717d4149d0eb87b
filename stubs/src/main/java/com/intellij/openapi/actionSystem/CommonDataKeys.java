// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.actionSystem;

import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;

public class CommonDataKeys {
  public static final DataKey<PsiElement> PSI_ELEMENT = DataKey.create("psi.Element");
  public static final DataKey<Navigatable[]> NAVIGATABLE_ARRAY = DataKey.create("navigatable.array");
  public static final DataKey<com.intellij.psi.PsiFile> PSI_FILE = DataKey.create("psi.File");
  public static final DataKey<com.intellij.openapi.project.Project> PROJECT = DataKey.create("project");
  public static final DataKey<com.intellij.openapi.editor.Editor> EDITOR = DataKey.create("editor");
  public static final DataKey<Navigatable> NAVIGATABLE = DataKey.create("Navigatable");
}
