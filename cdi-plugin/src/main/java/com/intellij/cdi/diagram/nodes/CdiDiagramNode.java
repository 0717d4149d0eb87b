/*
 * Diagram node wrapping one CDI bean descriptor, which also serves as its identifying element. The
 * tooltip comes from CdiDiagramCommonUtils.getNodeName, and the icon is chosen by descriptor kind.
 * Equality and hashing combine the base node's with the wrapped descriptor's.
 */
package com.intellij.cdi.diagram.nodes;

import com.intellij.cdi.beans.CdiBeanDescriptor;
import com.intellij.cdi.beans.CdiExtensionBeanDescriptor;
import com.intellij.cdi.beans.ProducerBeanDescriptor;
import com.intellij.cdi.diagram.utils.CdiDiagramCommonUtils;
import com.intellij.diagram.DiagramNodeBase;
import com.intellij.diagram.DiagramProvider;
import com.intellij.icons.AllIcons;
import com.intellij.psi.PsiClass;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class CdiDiagramNode extends DiagramNodeBase<CdiBeanDescriptor<?>> {
    private final CdiBeanDescriptor myElement;

    public CdiDiagramNode(CdiBeanDescriptor element, DiagramProvider<CdiBeanDescriptor<?>> provider) {
        super(provider);
        myElement = element;
    }

    @Override
    public String getTooltip() {
        return CdiDiagramCommonUtils.getNodeName(myElement);
    }

    public Icon getIcon() {
        // Producer beans show the icon of the class that declares the producer; if there is no
        // containing class, the checks below apply instead.
        if (myElement instanceof ProducerBeanDescriptor) {
            PsiClass aClass = ((ProducerBeanDescriptor)myElement).getIdentifyingElement().getContainingClass();
            if (aClass != null) {
                return aClass.getIcon(0);
            }
        }

        // Extension beans get a fixed method-reference icon instead of one derived from their PSI
        // element.
        if (myElement instanceof CdiExtensionBeanDescriptor) {
            return AllIcons.Nodes.MethodReference;
        }

        return myElement.getIdentifyingElement().getIcon(0);
    }

    @NotNull
    @Override
    public CdiBeanDescriptor getIdentifyingElement() {
        return myElement;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Both the base node equality and the descriptor must match for two nodes to be equal.
        if (!super.equals(o)) return false;

        CdiDiagramNode node = (CdiDiagramNode) o;

        if (myElement != null ? !myElement.equals(node.myElement) : node.myElement != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // Mixes the base hash with the descriptor's hash using the usual 31 multiplier, keeping
        // hashCode consistent with equals.
        result = 31 * result + (myElement != null ? myElement.hashCode() : 0);
        return result;
    }
}
