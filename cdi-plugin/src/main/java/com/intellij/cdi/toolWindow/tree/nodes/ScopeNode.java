/*
 * Category node that shows the module's normal scope annotation classes, as returned by
 * CdiCommonUtils, each as an AnnotationTypeNode child; update sets the scopes icon after the base
 * presentation.
 */
package com.intellij.cdi.toolWindow.tree.nodes;

import com.intellij.cdi.resources.CdiBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.javaee.toolwindow.tree.nodes.AnnotationTypeNode;
import com.intellij.javaee.toolwindow.tree.nodes.PsiMemberSimpleNode;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiClass;
import com.intellij.ui.treeStructure.SimpleNode;

import icons.CdiCoreIcons;

import java.util.Collection;

public class ScopeNode extends AbstractCdiTypeNode {

  public ScopeNode(final Module module,
                   final CdiModuleNode cdiModuleNode) {
    super(cdiModuleNode, module, CdiNodeTypes.SCOPE, CdiBundle.message("actions.show.scope"));
  }

  protected void update(PresentationData data) {
    super.update(data);
    data.setIcon(CdiCoreIcons.Scopes);
  }

  public SimpleNode[] getChildren() {
    // Only normal scope types are fetched, and the lookup is repeated on every getChildren call
    // rather than cached in this node.
    final Collection<PsiClass> scopeTypesClasses = CdiCommonUtils.getNormalScopeTypesClasses(getModule());

    final Collection<PsiMemberSimpleNode> nodes = createSortedList();

    for (PsiClass psiClass : scopeTypesClasses) {
      nodes.add(new AnnotationTypeNode(getModule(), psiClass, this));
    }

    return nodes.toArray(new SimpleNode[0]);
  }

  public int getWeight() {
    return 3;
  }
}
