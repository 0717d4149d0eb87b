/*
 * Renders product-type nodes of the dependency diagram. tuneNode looks up the CdiNode behind a
 * graph node through the GraphBuilder. When its identifying PSI element is still valid, it adds a
 * bold header with the builder's node name and an icon taken from the class enclosing that
 * element, then an empty grid-bag body panel. Nodes that are missing or have an invalid element
 * leave the wrapper untouched.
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
import com.intellij.openapi.util.Iconable;
import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiModifierListOwner;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.CellRendererPanel;
import com.intellij.ui.JBColor;
import com.intellij.util.PlatformIcons;
import com.intellij.util.ui.JBUI;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

public class CdiProductTypeNodeRenderer extends AbstractColoredNodeCellRenderer {

    /**
     * Set once in the constructor and used both to map graph nodes to CdiNode objects and to name
     * them.
     */
    GraphBuilder<CdiNode, CdiEdge> myBuilder;

    public CdiProductTypeNodeRenderer(final @NotNull GraphBuilder<CdiNode, CdiEdge> builder, final ModificationTracker modificationTracker) {
        super(modificationTracker);
        this.myBuilder = builder;
    }

    public void tuneNode(final NodeRealizer realizer, final JPanel wrapper) {
        final Node node = realizer.getNode();
        final CdiNode beansNode = myBuilder.getNodeObject(node);

        if (beansNode != null) {

            final PsiModifierListOwner element = beansNode.getIdentifyingElement();

            // An invalidated element stops rendering before any component is added.
            if (!element.isValid()) return ;

            // This form of getParentOfType is strict, so it returns the class enclosing element
            // and never element itself. A top-level class, or an element outside any class, gives
            // null.
            final PsiClass psiClass = PsiTreeUtil.getParentOfType(element, PsiClass.class);

            // Without an enclosing class, the generic class icon is used. Otherwise the class icon
            // is requested with the read-status flag, which lets a read-only file show in the
            // icon.
            final JLabel nameLabel = new JLabel(getNodeTitle(beansNode), psiClass==null?PlatformIcons.CLASS_ICON:psiClass.getIcon(Iconable.ICON_FLAG_READ_STATUS), SwingConstants.CENTER) ;
            nameLabel.setFont(nameLabel.getFont().deriveFont(Font.BOLD));
            nameLabel.setBorder(JBUI.Borders.empty(3));
            nameLabel.setHorizontalAlignment(SwingConstants.LEFT);

            final GradientFilledPanel namePanel = new GradientFilledPanel(DiagramColorManager.NODE_HEADER_COLOR);
            namePanel.setLayout(new BorderLayout());
            namePanel.add(nameLabel, BorderLayout.CENTER) ;
            namePanel.setBorder(BorderFactory.createLineBorder(JBColor.WHITE, 1));
            nameLabel.setForeground(JBColor.foreground());
            wrapper.add(namePanel, BorderLayout.NORTH) ;

            // Left without rows; it only provides the background and padding under the header.
            final JPanel propertiesPanel = new CellRendererPanel.SuperPreferredSizeWithBackground();
            propertiesPanel.setLayout(new GridBagLayout());
            propertiesPanel.setBorder(JBUI.Borders.empty(2, 5));
            propertiesPanel.setBackground(DiagramColorManager.NODE_BG_COLOR);
            wrapper.add(propertiesPanel, BorderLayout.CENTER);
        }
    }

    @Override
    protected String getNodeTitle(CdiNode pointer) {
        return myBuilder.getNodeName(pointer);
    }

    /**
     * All nodes drawn by this renderer share the fixed value of 2.
     */
    @Override
    protected int getSelectionBorderWidth() {
        return 2;
    }
}
