// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ide.structureView.logical.model;

import com.intellij.ide.presentation.PresentationProvider;

/** The presentation of a container of the logical structure. */
public abstract class LogicalContainerPresentationProvider<T> extends PresentationProvider<T> {
  /** Whether the element's own children stand in the container directly. */
  public boolean isFlatElements(Object t) { return false; }
}
