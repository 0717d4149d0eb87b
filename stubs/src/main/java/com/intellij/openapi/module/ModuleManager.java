// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.module;

import com.intellij.headless.HeadlessProject;
import com.intellij.openapi.project.Project;

public final class ModuleManager {
  private final Project myProject;

  private ModuleManager(Project project) { myProject = project; }

  public static ModuleManager getInstance(Project project) { return new ModuleManager(project); }

  /** The project is one module. */
  public Module[] getModules() { return new Module[]{HeadlessProject.of(myProject).getModule()}; }
}
