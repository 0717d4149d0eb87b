// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.roots;

import com.intellij.facet.ModifiableFacetModel;
import com.intellij.openapi.module.Module;

/** Gives the editable models of modules. */
public final class ModifiableModelsProvider {
  public ModifiableFacetModel getFacetModifiableModel(Module module) { return new ModifiableFacetModel(module); }
}
