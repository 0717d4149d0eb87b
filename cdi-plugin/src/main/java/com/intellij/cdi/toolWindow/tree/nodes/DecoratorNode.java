/*
 * Category node in the CDI tree, registered under the DECORATOR node type and labelled with the
 * decorators bundle message; getChildren turns a fresh set into the SimpleNode array it returns.
 */
package com.intellij.cdi.toolWindow.tree.nodes;

import com.intellij.cdi.resources.CdiBundle;
import com.intellij.openapi.module.Module;
import com.intellij.ui.treeStructure.SimpleNode;

import java.util.HashSet;
import java.util.Set;

public class DecoratorNode extends AbstractCdiTypeNode {

  public DecoratorNode(final Module module,
                       final CdiModuleNode cdiModuleNode) {
    super(cdiModuleNode, module, CdiNodeTypes.DECORATOR, CdiBundle.message("actions.show.decorators"));
  }

  public SimpleNode[] getChildren() {
    Set<SimpleNode> nodes = new HashSet<SimpleNode>();

    return nodes.toArray(new SimpleNode[0]);
  }
}
