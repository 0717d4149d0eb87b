// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml.model.impl;

import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.model.DomModel;

import java.util.List;
import java.util.Set;

/** A model whose root is the (merged) file element of its config files. */
public class DomModelImpl<T extends DomElement> implements DomModel<T> {
  private final DomFileElement<T> myMergedModel;

  /**
   * Ignores configFiles, which the platform class keeps.
   */
  public DomModelImpl(DomFileElement<T> mergedModel, Set<XmlFile> configFiles) {
    myMergedModel = mergedModel;
  }

  @Override
  public List<DomFileElement<T>> getRoots() { return List.of(myMergedModel); }
}
