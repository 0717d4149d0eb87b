// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.uml.utils;

import com.intellij.diagram.DiagramBuilder;

public final class UmlUtils {
  private UmlUtils() {
  }

  /** Computes the builder's model again (the host is never in dumb mode then). */
  public static void refreshDataModelInSmartMode(DiagramBuilder builder) {
    if (builder != null) builder.updateGraph();
  }
}
