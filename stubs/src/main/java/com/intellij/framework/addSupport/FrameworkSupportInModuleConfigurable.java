// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.framework.addSupport;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ModifiableModelsProvider;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ui.configuration.libraries.CustomLibraryDescription;

import javax.swing.JComponent;

/** The options of a framework in the wizard, and what adding it does to the module. */
public abstract class FrameworkSupportInModuleConfigurable {
  public abstract JComponent createComponent();

  public abstract void addSupport(Module module, ModifiableRootModel rootModel, ModifiableModelsProvider modifiableModelsProvider);

  public CustomLibraryDescription createLibraryDescription() { return null; }
}
