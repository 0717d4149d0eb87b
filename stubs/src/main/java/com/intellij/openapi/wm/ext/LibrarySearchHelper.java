// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.wm.ext;

import com.intellij.openapi.project.Project;

/** Decides whether a library-dependent tool window is offered in a project. */
public interface LibrarySearchHelper {
  boolean isLibraryExists(Project project);
}
