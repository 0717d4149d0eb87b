/*
 * The two edge kinds of the graph: an injection or a production.
 */
package com.intellij.cdi.dependencies.edges;

public enum CdiEdgeType {
  INJECTED,
  PRODUCES
}
