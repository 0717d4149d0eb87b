// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInsight.documentation;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import javax.swing.JComponent;
import javax.swing.JPanel;

/** The documentation of an element: here, the element it shows. */
public final class DocumentationComponent extends JPanel {
  private final PsiElement myElement;

  private DocumentationComponent(PsiElement element) { myElement = element; }

  public static JComponent createAndFetch(Project project, PsiElement element, Disposable parent) { return new DocumentationComponent(element); }

  public PsiElement getElement() { return myElement; }
}
