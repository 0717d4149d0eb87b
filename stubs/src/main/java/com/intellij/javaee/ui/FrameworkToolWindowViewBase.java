// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.javaee.ui;

import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.project.Project;
import com.intellij.ui.treeStructure.SimpleTreeStructure;

import javax.swing.JPanel;
import javax.swing.JTree;

/** A framework's tool window: a tree from the subclass's structure, and a gear menu of the subclass's actions. */
public abstract class FrameworkToolWindowViewBase extends JPanel {
  private final Project myProject;
  private final FrameworkViewTreeStructureProvider myStructureProvider;
  protected JTree myTree;
  protected AbstractTreeBuilder myBuilder;
  private final DefaultActionGroup myGearActions = new DefaultActionGroup();

  public interface FrameworkViewTreeStructureProvider {
    SimpleTreeStructure createTreeStructure(Project project);
  }

  protected FrameworkToolWindowViewBase(Project project, FrameworkViewTreeStructureProvider structureProvider) {
    myProject = project;
    myStructureProvider = structureProvider;
  }

  protected void initComponents() {
    myTree = new JTree();
    myBuilder = new AbstractTreeBuilder(myStructureProvider.createTreeStructure(myProject));
    addGearActions(myGearActions);
  }

  protected void addGearActions(DefaultActionGroup group) {
  }

  public DefaultActionGroup getGearActions() { return myGearActions; }

  public AbstractTreeBuilder getBuilder() { return myBuilder; }

  public Object getData(String dataId) { return null; }
}
