// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.graph.view;

import javax.swing.JComponent;

public interface NodeCellRenderer {
  /** The component that draws the node. */
  JComponent getRendererComponent(NodeRealizer realizer);
}
