/*
 * Renders a node of the CDI dependency graph as a Swing panel. The top is a gradient-filled header
 * with the node's name in bold and its icon. Below it is a properties area with no contents, drawn
 * in the diagram background colour. The builder given to the constructor maps each graph node back
 * to its CdiNode and also supplies the title, so tuneNode and getNodeTitle both depend on that one
 * field.
 */
package com.intellij.cdi.dependencies.renderers;

import com.intellij.cdi.dependencies.edges.CdiEdge;
import com.intellij.cdi.dependencies.nodes.CdiNode;
import com.intellij.diagram.DiagramColorManager;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.renderer.AbstractColoredNodeCellRenderer;
import com.intellij.openapi.graph.builder.renderer.GradientFilledPanel;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.JBColor;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

public class CdiNodeRenderer extends AbstractColoredNodeCellRenderer {
  /**
   * Builder that resolves a graph Node to its CdiNode and names it. It is set once in the
   * constructor and read on every tuneNode call.
   */
  GraphBuilder<CdiNode, CdiEdge> myBuilder;

  public CdiNodeRenderer(@NotNull GraphBuilder<CdiNode, CdiEdge> builder, ModificationTracker modificationTracker) {
    super(modificationTracker);
    myBuilder = builder;
  }

  public void tuneNode(final NodeRealizer nodeRealizer, final JPanel panel) {
    // Clears what an earlier call put in the panel. Because of this, the early returns below leave
    // the panel empty rather than showing stale content.
    panel.removeAll();

    final Node node = nodeRealizer.getNode();
    final CdiNode beansNode = myBuilder.getNodeObject(node);
    // No CdiNode stands behind this graph node, so the panel is left empty.
    if (beansNode == null) {
      return;
    }

    final PsiModifierListOwner element = beansNode.getIdentifyingElement();
    // A PSI element that is no longer valid is not rendered, and the node stays blank.
    if (!element.isValid()) {
      return;
    }

    final JLabel nameLabel = new JLabel(getNodeTitle(beansNode), beansNode.getIcon(), SwingConstants.LEFT);
    nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
    nameLabel.setBorder(IdeBorderFactory.createEmptyBorder(3, 3, 3, 3));
    nameLabel.setHorizontalAlignment(SwingConstants.LEFT);


    final GradientFilledPanel namePanel = new GradientFilledPanel(DiagramColorManager.NODE_HEADER_COLOR);
    namePanel.setLayout(new BorderLayout());
    namePanel.add(nameLabel, BorderLayout.CENTER);
    namePanel.setBorder(BorderFactory.createLineBorder(JBColor.WHITE, 1));

    nameLabel.setForeground(JBColor.foreground());
    // The header goes to the north slot, and the properties panel below fills the centre.
    panel.add(namePanel, BorderLayout.NORTH);

    // No rows are ever added, so this panel only gives the node body its padding and background
    // colour.
    final JPanel propertiesPanel = new JPanel(new GridBagLayout());
    propertiesPanel.setBorder(IdeBorderFactory.createEmptyBorder(2, 5, 2, 5));
    propertiesPanel.setBackground(DiagramColorManager.NODE_BG_COLOR);

    panel.add(propertiesPanel, BorderLayout.CENTER);
  }


  protected String getNodeTitle(CdiNode pointer) {
    return myBuilder.getNodeName(pointer);
  }

  /**
   * Width in pixels of the border drawn around a selected node.
   */
  protected int getSelectionBorderWidth() {
    return 2;
  }
}
