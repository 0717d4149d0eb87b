/*
 * Tree node for one qualifier annotation type; its children are the classes and methods that the
 * inherited lookups find annotated with it, each wrapped in an AnnotatedMembersNode.
 */
package com.intellij.cdi.toolWindow.tree.nodes;

import com.intellij.javaee.toolwindow.tree.nodes.AnnotatedMembersNode;
import com.intellij.javaee.toolwindow.tree.nodes.AnnotationTypeNode;
import com.intellij.javaee.toolwindow.tree.nodes.PsiMemberSimpleNode;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.ui.treeStructure.SimpleNode;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class QualifierAnnotationTypeNode extends AnnotationTypeNode {

  public QualifierAnnotationTypeNode(@NotNull final Module module, @NotNull final PsiClass annoClass, final SimpleNode parent) {
    super(module, annoClass, parent);
  }

  public SimpleNode[] getChildren() {
    // Both loops feed one list from createSortedList, so the classes and the methods end up
    // together in a single child array.
    final Collection<PsiMemberSimpleNode> children = createSortedList();

    for (final PsiClass psiClass : findAnnotatedClasses()) {
      children.add(new AnnotatedMembersNode(myModule, psiClass, this));
    }

    for (final PsiMethod psiMethod : findAnnotatedMethods()) {
      children.add(new AnnotatedMembersNode(myModule, psiMethod, this));
    }

    return children.toArray(new SimpleNode[0]);
  }
}
