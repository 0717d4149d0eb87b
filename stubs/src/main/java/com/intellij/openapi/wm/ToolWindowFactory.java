// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

/** Fills a tool window when it opens. */
public interface ToolWindowFactory {
  void createToolWindowContent(Project project, ToolWindow toolWindow);
}
