// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml.model;

import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomFileElement;

import java.util.List;
import java.util.Set;

/** A model read from one or more XML files of the same root. */
public interface DomModel<T extends DomElement> {
  List<DomFileElement<T>> getRoots();

  Set<XmlFile> getConfigFiles();
}
