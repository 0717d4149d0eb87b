// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.graph;

import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.ui.popup.JBPopup;

public final class GraphUtil {
  private GraphUtil() {
  }

  /** Sizes are not drawn here. */
  public static void setBestPopupSizeForGraph(JBPopup popup, GraphBuilder<?, ?> builder) {
  }
}
