// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml;

import com.intellij.openapi.module.Module;
import com.intellij.psi.search.GlobalSearchScope;

/** The files under the module's content roots. */
public class ModuleContentRootSearchScope extends GlobalSearchScope {
  public ModuleContentRootSearchScope(Module module) {
    super(module.getProject(), module.getModuleContentScope()::contains, false);
  }
}
