/*
 * The DOM model of a merged beans.xml root built from a set of config files, handled entirely by
 * DomModelImpl.
 */
package com.intellij.cdi.model.impl;

import com.intellij.cdi.model.CdiBeansXmlModel;
import com.intellij.cdi.model.xml.Beans;
import com.intellij.openapi.module.Module;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.model.impl.DomModelImpl;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class CdiBeansXmlModelImpl extends DomModelImpl<Beans> implements CdiBeansXmlModel {
  public CdiBeansXmlModelImpl(@NotNull final Module module, @NotNull final DomFileElement<Beans> mergedModel,
                              @NotNull final Set<XmlFile> configFiles) {
    // The merged root and the set of files it came from are passed on unchanged.
    super(mergedModel, configFiles);
  }
}
