// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ide.structureView.logical;

import java.util.List;

/** A group of children of a logical model: applicable to some parents, and its elements for a parent. */
public interface ContainerElementsProvider<P, C> {
  List<C> getElements(P parent);

  boolean isApplicable(P parent);
}
