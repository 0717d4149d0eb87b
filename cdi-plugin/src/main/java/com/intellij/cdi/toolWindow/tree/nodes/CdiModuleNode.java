/*
 * A module's node in the CDI tool window. It shows the module name. Each time children are
 * requested, it builds one type node per flag enabled in the shared settings, ordered by node
 * weight.
 */
package com.intellij.cdi.toolWindow.tree.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.module.Module;
import com.intellij.ui.treeStructure.SimpleNode;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * A CDI module in the CDI tool window; its children are the node types that the settings show, by weight.
 */
public class CdiModuleNode extends SimpleNode {
  private final Module myModule;
  private final CdiViewSettings mySettings;

  public CdiModuleNode(final SimpleNode parent, final Module module, final CdiViewSettings settings) {
    super(parent);
    myModule = module;
    mySettings = settings;
  }

  public SimpleNode[] getChildren() {
    final List<AbstractCdiTypeNode> nodes = new ArrayList<AbstractCdiTypeNode>();
    // Flags are read on each call, so a toggle takes effect on the next rebuild. With all four
    // flags off, the module has no children.
    if (mySettings.named) nodes.add(new NamedNode(myModule, this));
    if (mySettings.binding) nodes.add(new QualifiersNode(myModule, this));
    if (mySettings.scope) nodes.add(new ScopeNode(myModule, this));
    if (mySettings.deployment) nodes.add(new DeploymentsNode(myModule, this));
    // Weights come from the subclasses. Nodes of equal weight keep the order named, qualifiers,
    // scope, deployments, because List.sort is stable.
    nodes.sort(Comparator.comparingInt(SimpleNode::getWeight));
    return nodes.toArray(new SimpleNode[0]);
  }

  protected void update(PresentationData data) {
    data.setPresentableText(myModule.getName());
  }

  /**
   * The module alone is the identity, so nodes match by module across rebuilds.
   */
  public Object[] getEqualityObjects() {
    return new Object[]{myModule};
  }
}
