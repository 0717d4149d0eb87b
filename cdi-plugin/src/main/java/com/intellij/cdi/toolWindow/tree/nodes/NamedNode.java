/*
 * Category node listing every named bean from the module's CDI JAM model. Each bean becomes an
 * anonymous AnnotatedMembersNode over its PSI element, which shows the bean's name as the member
 * name and its type's presentable text as the qualified name.
 */
package com.intellij.cdi.toolWindow.tree.nodes;

import com.intellij.cdi.jam.CdiJamModel;
import com.intellij.cdi.jam.CdiNamedBean;
import com.intellij.cdi.resources.CdiBundle;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.javaee.toolwindow.tree.nodes.AnnotatedMembersNode;
import com.intellij.javaee.toolwindow.tree.nodes.PsiMemberSimpleNode;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiType;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.util.PlatformIcons;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NamedNode extends AbstractCdiTypeNode {
  /**
   * Module passed to the constructor, kept for building the child nodes.
   */
  private final Module myModule;

  public NamedNode(final Module module, CdiModuleNode cdiModuleNode) {
    super(cdiModuleNode, module, CdiNodeTypes.NAMED, CdiBundle.message("actions.show.named"));
    myModule = module;
  }

  protected void update(PresentationData data) {
    super.update(data);
    data.setIcon(PlatformIcons.ANNOTATION_TYPE_ICON);
  }

  public SimpleNode[] getChildren() {
    final List<CdiNamedBean> cdiNamedBean = CdiJamModel.getModel(getModule()).getNamedBeans();

    // A HashSet holds the children, so the order of the returned array does not follow the model's
    // list.
    final Set<PsiMemberSimpleNode> nodes = new HashSet<PsiMemberSimpleNode>();

    for (final CdiNamedBean beanCdi : cdiNamedBean) {
      nodes.add(new AnnotatedMembersNode<PsiMember>(myModule, beanCdi.getPsiElement(), this) {
        protected String getMemberName() {
          return beanCdi.getName();
        }

        protected String getQualifiedName() {
          // A bean with no resolved type yields null here rather than a text.
          final PsiType type = beanCdi.getType();
          return type != null ? type.getPresentableText() : null;
        }
      });
    }

    return nodes.toArray(new PsiMemberSimpleNode[0]);
  }


  public int getWeight() {
    return 1;
  }
}
