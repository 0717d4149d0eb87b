// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml.highlighting;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.util.xml.DomElement;

public interface DomElementAnnotationHolder {
  void createProblem(DomElement domElement, String message, LocalQuickFix... fixes);
}
