// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.uml;

import com.intellij.diagram.DiagramBuilder;
import com.intellij.openapi.actionSystem.CommonDataKeys;

public final class UmlFileEditorImpl {
  private UmlFileEditorImpl() {
  }

  /** What a diagram answers: its project; no node is selected here. */
  public static Object getData(String dataId, DiagramBuilder builder) {
    return CommonDataKeys.PROJECT.is(dataId) ? builder.getProject() : null;
  }
}
