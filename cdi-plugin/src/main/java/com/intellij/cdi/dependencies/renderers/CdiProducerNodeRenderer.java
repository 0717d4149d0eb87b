/*
 * Renders a producer node of the CDI dependency graph. The header shows the class that declares
 * the producer member. The body is a two-column row with the member on the left and the type it
 * produces on the right. tuneNode accepts only CdiProducerDescriptorNode objects from the builder,
 * and it reads the member and the type from that node's ProducerBeanDescriptor.
 * getPsiMemberNameLabel formats a method with its parameter list and any other member by name
 * alone.
 */
package com.intellij.cdi.dependencies.renderers;

import com.intellij.cdi.beans.ProducerBeanDescriptor;
import com.intellij.cdi.dependencies.edges.CdiEdge;
import com.intellij.cdi.dependencies.nodes.CdiNode;
import com.intellij.cdi.dependencies.nodes.CdiProducerDescriptorNode;
import com.intellij.diagram.DiagramColorManager;
import com.intellij.openapi.graph.base.Node;
import com.intellij.openapi.graph.builder.GraphBuilder;
import com.intellij.openapi.graph.builder.renderer.AbstractColoredNodeCellRenderer;
import com.intellij.openapi.graph.builder.renderer.GradientFilledPanel;
import com.intellij.openapi.graph.view.NodeRealizer;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiSubstitutor;
import com.intellij.psi.PsiType;
import com.intellij.psi.util.PsiFormatUtil;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.JBColor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

public class CdiProducerNodeRenderer extends AbstractColoredNodeCellRenderer {
  /**
   * Builder that maps a graph Node back to its CdiNode. It is assigned once in the constructor.
   */
  GraphBuilder<CdiNode, CdiEdge> myBuilder;

  public CdiProducerNodeRenderer(@NotNull GraphBuilder<CdiNode, CdiEdge> builder, ModificationTracker modificationTracker) {
    super(modificationTracker);
    myBuilder = builder;
  }

  public void tuneNode(final NodeRealizer nodeRealizer, final JPanel panel) {
    // Clears the earlier content first, so every early return below leaves an empty panel.
    panel.removeAll();

    final Node node = nodeRealizer.getNode();
    final CdiNode beansNode = myBuilder.getNodeObject(node);
    // The instanceof test also rejects null, so a missing node object and any other kind of node
    // both leave the panel empty.
    if (!(beansNode instanceof CdiProducerDescriptorNode)) {
      return;
    }

    final CdiProducerDescriptorNode producerDescriptorNode = (CdiProducerDescriptorNode) beansNode;

    final PsiMember element = producerDescriptorNode.getIdentifyingElement();
    if (!element.isValid()) {
      return;
    }

    final PsiClass containingClass = element.getContainingClass();
    // The header is built from the containing class, so the member must have one. With assertions
    // disabled, a null here throws a NullPointerException on the next line.
    assert containingClass != null;
    final JLabel nameLabel = new JLabel(containingClass.getName(), containingClass.getIcon(0), SwingConstants.LEFT);

    nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
    nameLabel.setBorder(IdeBorderFactory.createEmptyBorder(3, 3, 3, 3));
    nameLabel.setHorizontalAlignment(SwingConstants.LEFT);


    final GradientFilledPanel namePanel = new GradientFilledPanel(DiagramColorManager.NODE_HEADER_COLOR);
    namePanel.setLayout(new BorderLayout());
    namePanel.add(nameLabel, BorderLayout.CENTER);
    namePanel.setBorder(BorderFactory.createLineBorder(JBColor.WHITE, 1));

    nameLabel.setForeground(JBColor.foreground());
    panel.add(namePanel, BorderLayout.NORTH);

    final JPanel propertiesPanel = new JPanel(new GridBagLayout());


    // Unchecked cast. A descriptor that is not a ProducerBeanDescriptor throws ClassCastException
    // here.
    final ProducerBeanDescriptor<? extends PsiMember> descriptor =
      (ProducerBeanDescriptor<? extends PsiMember>) producerDescriptorNode.getBeanDescriptor();

    // This later call replaces the bold font derived above, so the header label ends up plain.
    nameLabel.setFont(nameLabel.getFont().deriveFont(Font.PLAIN));
    PsiMember member = descriptor.getAnnotatedItem();
    PsiType propertyType = descriptor.getType();
    JLabel memberNameLabel = getPsiMemberNameLabel(member);
    // A null produced type becomes an empty label, so the type column still gets a component.
    final JLabel typeLabel = new JLabel(propertyType == null ? "" : propertyType.getPresentableText());
    typeLabel.setFont(typeLabel.getFont().deriveFont(Font.BOLD));
    memberNameLabel.setHorizontalAlignment(SwingConstants.LEFT);
    typeLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    // Column 0 holds the member, left-aligned. Its weightx of 1.0 matches the type column's, so
    // the two share any extra width equally.
    propertiesPanel.add(memberNameLabel,
                        new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.LINE_START,
                                               GridBagConstraints.BOTH
                          , new Insets(2, 2, 2, 2), 0, 0));
    // Column 1 holds the produced type, bold and right-aligned, with the same 2-pixel insets on
    // each side as the member label.
    propertiesPanel.add(typeLabel,
                        new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0, GridBagConstraints.LINE_END,
                                               GridBagConstraints.BOTH
                          , new Insets(2, 2, 2, 2), 0, 0));

    // Measured after both labels are added. The width gets 20 pixels more and the height stays the
    // same, so a 140x20 layout becomes 160x20.
    final Dimension preferredSize = propertiesPanel.getPreferredSize();
    propertiesPanel.setPreferredSize(new Dimension((int) preferredSize.getWidth() + 20, (int) preferredSize.getHeight()));

    propertiesPanel.setBorder(IdeBorderFactory.createEmptyBorder(2, 5, 2, 5));
    propertiesPanel.setBackground(DiagramColorManager.NODE_BG_COLOR);

    panel.add(propertiesPanel, BorderLayout.CENTER);
  }

  /**
   * A method becomes its name followed by parameter types only, such as create(String, int). A
   * field or other member shows its plain name. Either way, the member's own icon is used.
   */
  private static JLabel getPsiMemberNameLabel(@NotNull PsiMember member) {

    String name;
    if (member instanceof PsiMethod) {
      // PsiSubstitutor.EMPTY leaves parameter types as they are declared, without substituting any
      // type arguments.
      name = PsiFormatUtil.formatMethod((PsiMethod) member, PsiSubstitutor.EMPTY,
                                        PsiFormatUtil.SHOW_NAME | PsiFormatUtil.SHOW_PARAMETERS, PsiFormatUtil.SHOW_TYPE);
    } else {
      name = member.getName();
    }

    return new JLabel(name, member.getIcon(0), SwingConstants.LEFT);
  }


  /**
   * tuneNode in this class does not call this method; the header uses the containing class name
   * instead.
   */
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
