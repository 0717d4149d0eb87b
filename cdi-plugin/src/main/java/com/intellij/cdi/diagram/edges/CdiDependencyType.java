package com.intellij.cdi.diagram.edges;

/**
 * What an edge of the CDI diagram stands for.
 */
public enum CdiDependencyType {
  /**
   * Edge equality compares this, so two edges between the same nodes differ by type.
   */
  INJECTED,
  OUTJECTED,
  PRODUCES
}
