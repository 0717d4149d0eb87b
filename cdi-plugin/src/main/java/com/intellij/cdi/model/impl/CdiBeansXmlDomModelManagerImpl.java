/*
 * Answers beans.xml model queries for a project by delegation: file recognition goes to the DOM
 * manager, which checks for a Beans root element, and model lookup by file or by module goes to a
 * CdiBeansXmlModelFactory created once in the constructor for the given project.
 */
package com.intellij.cdi.model.impl;

import com.intellij.cdi.model.CdiBeansXmlDomModelManager;
import com.intellij.cdi.model.CdiBeansXmlModel;
import com.intellij.cdi.model.CdiBeansXmlModelFactory;
import com.intellij.cdi.model.xml.Beans;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.DomManager;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CdiBeansXmlDomModelManagerImpl extends CdiBeansXmlDomModelManager {

  private final CdiBeansXmlModelFactory myModelFactory;
  private final DomManager myDomManager;

  public CdiBeansXmlDomModelManagerImpl(final Project project, final DomManager domManager) {
    myDomManager = domManager;
    myModelFactory = new CdiBeansXmlModelFactory(project);
  }

  @Override
  public boolean isBeansXml(@NotNull final XmlFile file) {
    // A file counts here only when the DOM manager maps it to the Beans root, whatever its file
    // name.
    return myDomManager.getFileElement(file, Beans.class) != null;
  }

  @Nullable
  public CdiBeansXmlModel getBeansXmlModel(@NotNull final XmlFile configFile) {
    return myModelFactory.getModelByConfigFile(configFile);
  }

  @NotNull
  public List<CdiBeansXmlModel> getAllModels(@NotNull final Module module) {
    return myModelFactory.getAllModels(module);
  }
}
