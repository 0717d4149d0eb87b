// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ui.treeStructure;

/** A tree of {@link SimpleNode}s from its root. */
public abstract class SimpleTreeStructure {
  public abstract Object getRootElement();
}
