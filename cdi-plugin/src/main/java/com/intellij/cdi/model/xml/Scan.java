package com.intellij.cdi.model.xml;

import com.intellij.util.xml.DomElement;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * {@code <scan>}: filters of the classes scanned for beans.
 */
public interface Scan extends DomElement {

  /**
   * <exclude> tags; empty when the scan has none.
   */
  @NotNull
  List<Exclude> getExcludes();
}
