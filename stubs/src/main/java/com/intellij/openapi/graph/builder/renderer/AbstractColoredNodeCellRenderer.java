// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.graph.builder.renderer;

import com.intellij.openapi.graph.view.NodeCellRenderer;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.util.ModificationTracker;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;

/** Draws a node into a panel that the subclass fills. */
public abstract class AbstractColoredNodeCellRenderer implements NodeCellRenderer {
  protected AbstractColoredNodeCellRenderer(ModificationTracker modificationTracker) {
  }

  public abstract void tuneNode(NodeRealizer realizer, JPanel wrapper);

  protected int getSelectionBorderWidth() { return 1; }

  @Override
  public JComponent getRendererComponent(NodeRealizer realizer) {
    JPanel wrapper = new JPanel(new BorderLayout());
    tuneNode(realizer, wrapper);
    return wrapper;
  }
}
