// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.javaee.toolwindow.tree.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.ui.treeStructure.SimpleNode;

/** A leaf for an annotated class or member: its name, and the class's qualified name as location. */
public class AnnotatedMembersNode<T extends PsiMember> extends PsiMemberSimpleNode {
  public AnnotatedMembersNode(Module module, T member, SimpleNode parent) { super(module, member, parent); }

  protected String getMemberName() {
    PsiMember member = getMember();
    return member instanceof PsiMethod ? member.getName() + "()" : member.getName();
  }

  protected String getQualifiedName() {
    PsiMember member = getMember();
    PsiClass psiClass = member instanceof PsiClass c ? c : member.getContainingClass();
    return psiClass == null ? null : psiClass.getQualifiedName();
  }

  @Override
  protected void update(PresentationData presentation) {
    presentation.setPresentableText(getMemberName());
    presentation.setLocationString(getQualifiedName());
  }

  @Override
  public SimpleNode[] getChildren() { return new SimpleNode[0]; }
}
