// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml.model;

import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomFileElement;

import java.util.List;

/** A model read from one or more XML files of the same root. */
public interface DomModel<T extends DomElement> {
  List<DomFileElement<T>> getRoots();
}
