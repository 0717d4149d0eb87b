/*
 * Declares the project service that finds and builds beans.xml DOM models: getInstance fetches the
 * registered implementation from the project's service registry, and the abstract methods test one
 * XML file, build one file's model or gather every model of a module.
 */
package com.intellij.cdi.model;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlFile;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CdiBeansXmlDomModelManager {
  public static CdiBeansXmlDomModelManager getInstance(@NotNull Project project) {
    return ServiceManager.getService(project, CdiBeansXmlDomModelManager.class);
  }
  
  /**
   * Tells whether the given XML file counts as a beans.xml descriptor.
   */
  public abstract boolean isBeansXml(@NotNull XmlFile file);
  
  @Nullable
  public abstract CdiBeansXmlModel getBeansXmlModel(@NotNull XmlFile file);
  
  /**
   * Must return a list, possibly empty, never null.
   */
  @NotNull
  public abstract List<CdiBeansXmlModel> getAllModels(@NotNull Module module);
}
