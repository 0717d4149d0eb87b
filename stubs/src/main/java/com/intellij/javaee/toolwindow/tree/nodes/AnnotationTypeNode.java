// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.javaee.toolwindow.tree.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.search.searches.AnnotatedElementsSearch;
import com.intellij.ui.treeStructure.SimpleNode;

import java.util.Collection;
import java.util.Comparator;
import java.util.Objects;
import java.util.TreeSet;

/** An annotation type; its children are the module's classes annotated with it. */
public class AnnotationTypeNode extends PsiMemberSimpleNode {
  private static final Comparator<PsiMemberSimpleNode> BY_TEXT = Comparator
    .comparing((PsiMemberSimpleNode node) -> Objects.toString(node.getPresentation().getPresentableText(), ""))
    .thenComparing(node -> Objects.toString(node.getPresentation().getLocationString(), ""))
    .thenComparing(node -> String.valueOf(node.getMember()));

  public AnnotationTypeNode(Module module, PsiClass annoClass, SimpleNode parent) { super(module, annoClass, parent); }

  private PsiClass getAnnotationClass() { return (PsiClass)getMember(); }

  /** Nodes sorted by their text, then location. */
  protected Collection<PsiMemberSimpleNode> createSortedList() { return new TreeSet<>(BY_TEXT); }

  protected Collection<PsiClass> findAnnotatedClasses() {
    return AnnotatedElementsSearch.searchPsiClasses(getAnnotationClass(), myModule.getModuleContentScope()).findAll();
  }

  protected Collection<PsiMethod> findAnnotatedMethods() {
    return AnnotatedElementsSearch.searchPsiMethods(getAnnotationClass(), myModule.getModuleContentScope()).findAll();
  }

  @Override
  protected void update(PresentationData presentation) { presentation.setPresentableText(getAnnotationClass().getName()); }

  @Override
  public SimpleNode[] getChildren() {
    Collection<PsiMemberSimpleNode> children = createSortedList();
    for (PsiClass psiClass : findAnnotatedClasses()) children.add(new AnnotatedMembersNode<>(myModule, psiClass, this));
    return children.toArray(new SimpleNode[0]);
  }
}
