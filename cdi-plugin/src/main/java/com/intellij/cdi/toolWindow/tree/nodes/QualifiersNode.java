/*
 * Category node that lists the module's qualifier annotation classes, each as a
 * QualifierAnnotationTypeNode that in turn shows its annotated members. Built-in qualifiers named
 * in HIDE_ANNOTATIONS are dropped, and the node is registered under the BINDING node type.
 */
package com.intellij.cdi.toolWindow.tree.nodes;

import com.intellij.cdi.resources.CdiBundle;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.javaee.toolwindow.tree.nodes.PsiMemberSimpleNode;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiClass;
import com.intellij.ui.treeStructure.SimpleNode;

import icons.CdiCoreIcons;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class QualifiersNode extends AbstractCdiTypeNode {

  /**
   * Fully qualified names of the standard qualifier-related annotations from
   * javax.enterprise.inject and javax.inject that the list leaves out.
   */
  private static final Set<String> HIDE_ANNOTATIONS = new HashSet<String>();

  static {
    HIDE_ANNOTATIONS.add("javax.enterprise.inject.Any");
    HIDE_ANNOTATIONS.add("javax.enterprise.inject.Default");
    HIDE_ANNOTATIONS.add("javax.enterprise.inject.New");
    HIDE_ANNOTATIONS.add("javax.inject.Qualifier");
    HIDE_ANNOTATIONS.add("javax.inject.Named");
  }

  public QualifiersNode(final Module module,
                       final CdiModuleNode cdiModuleNode) {
    super(cdiModuleNode, module, CdiNodeTypes.BINDING, CdiBundle.message("actions.show.qualifiers"));
  }

  protected void update(PresentationData data) {
    super.update(data);
    data.setIcon(CdiCoreIcons.Binding);
  }

  public SimpleNode[] getChildren() {
    final Collection<PsiClass> bindingTypesClasses = CdiCommonUtils.getQualifierClasses(getModule());

    final Collection<PsiMemberSimpleNode> nodes = createSortedList();

    for (PsiClass psiClass : bindingTypesClasses) {

      // A class with no qualified name gives null, which the set never contains, so such a class
      // is still shown.
      if (HIDE_ANNOTATIONS.contains(psiClass.getQualifiedName())) {continue;}

      nodes.add(new QualifierAnnotationTypeNode(getModule(), psiClass, this));
    }

    return nodes.toArray(new PsiMemberSimpleNode[0]);
  }


  public int getWeight() {
    return 2;
  }
}
