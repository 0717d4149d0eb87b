/*
 * The base for the per-type nodes under a module. It holds the module, the node type and the
 * label, and shows the label. It also gives subclasses a sorted set to collect member nodes into,
 * while subclasses supply the children.
 */
package com.intellij.cdi.toolWindow.tree.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.javaee.toolwindow.tree.nodes.PsiMemberSimpleNode;
import com.intellij.openapi.module.Module;
import com.intellij.ui.treeStructure.SimpleNode;

import java.util.Collection;
import java.util.Comparator;
import java.util.Objects;
import java.util.TreeSet;

/**
 * A node of one {@link CdiNodeTypes} below a module: Named, Qualifiers, Scopes, Deployments.
 */
public abstract class AbstractCdiTypeNode extends SimpleNode {
  /**
   * Ties on text are broken by location, then by the member's string form, because a TreeSet drops
   * any node that the comparator calls equal. Two members with the same name in different classes
   * therefore both survive. Null text or location counts as the empty string.
   */
  private static final Comparator<PsiMemberSimpleNode> BY_TEXT = Comparator
    .comparing((PsiMemberSimpleNode node) -> Objects.toString(node.getPresentation().getPresentableText(), ""))
    .thenComparing(node -> Objects.toString(node.getPresentation().getLocationString(), ""))
    .thenComparing(node -> String.valueOf(node.getMember()));

  private final Module myModule;
  private final CdiNodeTypes myType;
  private final String myName;

  protected AbstractCdiTypeNode(final CdiModuleNode parent, final Module module, final CdiNodeTypes type, final String name) {
    super(parent);
    myModule = module;
    myType = type;
    myName = name;
  }

  public Module getModule() {
    return myModule;
  }

  /**
   * Children sorted by their text, then location.
   */
  protected Collection<PsiMemberSimpleNode> createSortedList() {
    // A new set on each call. Adding a node equal under BY_TEXT to one already present has no
    // effect.
    return new TreeSet<PsiMemberSimpleNode>(BY_TEXT);
  }

  protected void update(PresentationData data) {
    data.setPresentableText(myName);
  }

  /**
   * Module plus type, so two nodes of the same type under one module count as the same node.
   */
  public Object[] getEqualityObjects() {
    return new Object[]{myModule, myType};
  }

  public abstract SimpleNode[] getChildren();
}
