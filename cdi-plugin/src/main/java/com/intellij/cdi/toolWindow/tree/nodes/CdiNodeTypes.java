package com.intellij.cdi.toolWindow.tree.nodes;

/**
 * The kinds of nodes below a module in the CDI tool window.
 */
public enum CdiNodeTypes {
  /**
   * Paired with the module in a type node's equality, so each constant yields at most one node per
   * module.
   */
  NAMED, BINDING, SCOPE, DEPLOYMENT, DECORATOR
}
