/*
 * Holds one CdiViewSettings object per project: getInstance fetches this class as a project
 * service, and getState returns the same settings instance, created with the component and never
 * replaced.
 */
package com.intellij.cdi;

import com.intellij.cdi.toolWindow.tree.nodes.CdiViewSettings;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The project's CDI view settings.
 */
public class CdiProjectComponent {
  private final CdiViewSettings mySettings = new CdiViewSettings();

  public static CdiProjectComponent getInstance(@NotNull Project project) {
    return project.getService(CdiProjectComponent.class);
  }

  @Nullable
  public CdiViewSettings getState() {
    return mySettings;
  }
}
