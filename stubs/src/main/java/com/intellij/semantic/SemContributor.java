// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.semantic;

import com.intellij.openapi.project.Project;

/** Extension {@code com.intellij.semContributor}: registers the providers of semantic elements, once per project. */
public abstract class SemContributor {
  public abstract void registerSemProviders(SemRegistrar registrar, Project project);
}
