// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.diagram;

import com.intellij.openapi.actionSystem.DataContext;

/** Finds the element that "Show Diagram" starts from. */
public interface DiagramElementManager<T> {
  T findInDataContext(DataContext context);
}
