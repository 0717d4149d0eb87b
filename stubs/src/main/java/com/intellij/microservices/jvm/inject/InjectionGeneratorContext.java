// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.microservices.jvm.inject;

import com.intellij.openapi.project.Project;

public final class InjectionGeneratorContext {
  private final Project myProject;

  public InjectionGeneratorContext(Project project) { myProject = project; }

  public Project getProject() { return myProject; }
}
