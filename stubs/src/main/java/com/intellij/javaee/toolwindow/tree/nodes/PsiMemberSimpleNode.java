// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.javaee.toolwindow.tree.nodes;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiMember;
import com.intellij.ui.treeStructure.SimpleNode;

/** A node that stands for a class or member of a module. */
public abstract class PsiMemberSimpleNode extends SimpleNode {
  protected final Module myModule;
  private final PsiMember myMember;

  protected PsiMemberSimpleNode(Module module, PsiMember member, SimpleNode parent) {
    super(parent);
    myModule = module;
    myMember = member;
  }

  public PsiMember getMember() { return myMember; }

  @Override
  public Object[] getEqualityObjects() { return new Object[]{myMember}; }
}
