// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ide.util.treeView;

import com.intellij.ui.treeStructure.SimpleTreeStructure;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Builds a tree from a structure: headless there is no Swing model, the tree is read from the structure, so an
 * update is a rebuild from the root. Holds the selection.
 */
public class AbstractTreeBuilder {
  private final SimpleTreeStructure myTreeStructure;
  private final Set<Object> mySelected = new LinkedHashSet<>();

  public AbstractTreeBuilder(SimpleTreeStructure treeStructure) { myTreeStructure = treeStructure; }

  public SimpleTreeStructure getTreeStructure() { return myTreeStructure; }

  public void queueUpdate() {
  }

  public void select(Object element) {
    mySelected.clear();
    mySelected.add(element);
  }

  public Set<Object> getSelectedElements() { return new LinkedHashSet<>(mySelected); }
}
