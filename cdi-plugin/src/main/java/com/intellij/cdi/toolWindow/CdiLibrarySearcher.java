/*
 * Reports that a project has a CDI library only when the registry flag
 * javaee.toolwindows.cdi.enabled is on and the project's libraries contain the inject Instance
 * class under either its javax or its jakarta name.
 */
package com.intellij.cdi.toolWindow;

import com.intellij.cdi.constants.CdiClassesConstants;
import com.intellij.java.library.JavaLibraryUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.wm.ext.LibrarySearchHelper;

import org.jetbrains.annotations.NotNull;

final class CdiLibrarySearcher implements LibrarySearchHelper {
  @Override
  public boolean isLibraryExists(@NotNull Project project) {
    // The flag is checked first, so both library lookups are skipped while the tool window is
    // turned off.
    if (!isCdiToolwindowEnabled()) return false;
    return JavaLibraryUtil.hasLibraryClass(project, CdiClassesConstants.ENTERPRISE_INJECT_INSTANCE.javax()) ||
           JavaLibraryUtil.hasLibraryClass(project, CdiClassesConstants.ENTERPRISE_INJECT_INSTANCE.jakarta()) ;
  }

  public static boolean isCdiToolwindowEnabled() {
      return Registry.is("javaee.toolwindows.cdi.enabled");
  }
}
