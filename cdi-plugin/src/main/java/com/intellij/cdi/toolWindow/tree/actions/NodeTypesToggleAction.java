package com.intellij.cdi.toolWindow.tree.actions;

import com.intellij.cdi.toolWindow.tree.nodes.CdiNodeTypes;
import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;

import javax.swing.Icon;

/**
 * A gear menu item that shows or hides one node type of the CDI tool window, then rebuilds the tree.
 */
public abstract class NodeTypesToggleAction extends ToggleAction {
  private final AbstractTreeBuilder myBuilder;

  /**
   * Subclasses write the chosen state into the view settings. The builder is kept only to schedule
   * the rebuild.
   */
  public NodeTypesToggleAction(final AbstractTreeBuilder builder, final CdiNodeTypes type, final String text, final Icon icon) {
    super(text, null, icon);
    myBuilder = builder;
  }

  protected abstract void setNodeTypeSelected(boolean state);

  /**
   * Store the new state before queueing the update. Otherwise the rebuild could read the old
   * settings.
   */
  public void setSelected(final AnActionEvent e, final boolean state) {
    setNodeTypeSelected(state);
    myBuilder.queueUpdate();
  }
}
