/*
 * Supplies the root of the CDI tool window tree: a single RootNode labelled with the project name,
 * whose children are rebuilt on every request. Each child is a CdiModuleNode for a module where
 * CDI is installed. All module nodes share one settings object, so a change to the settings
 * reaches every one of them.
 */
package com.intellij.cdi.toolWindow.tree;

import com.intellij.cdi.toolWindow.tree.nodes.CdiModuleNode;
import com.intellij.cdi.toolWindow.tree.nodes.CdiViewSettings;
import com.intellij.cdi.utils.CdiCommonUtils;
import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.ui.treeStructure.SimpleTreeStructure;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The tree of the CDI tool window: the project, its CDI modules by name, below each the node types.
 */
public class CdiTreeStructure extends SimpleTreeStructure {
  /**
   * Created once per structure; only its children are rebuilt.
   */
  private final RootNode myRoot;

  public CdiTreeStructure(final Project project, final CdiViewSettings settings) {
    myRoot = new RootNode(project, settings);
  }

  public Object getRootElement() {
    return myRoot;
  }

  private static class RootNode extends SimpleNode {
    private final Project myProject;
    private final CdiViewSettings mySettings;

    RootNode(final Project project, final CdiViewSettings settings) {
      super(null);
      myProject = project;
      mySettings = settings;
    }

    public SimpleNode[] getChildren() {
      final List<Module> modules = new ArrayList<Module>();
      // Modules without CDI are skipped, so a project with none shows the root with no children.
      for (Module module : ModuleManager.getInstance(myProject).getModules()) {
        if (CdiCommonUtils.isCdiInstalled(module)) modules.add(module);
      }
      // Sorted by name in case-sensitive String order: web, core and Api come out as Api, core,
      // web.
      modules.sort(Comparator.comparing(Module::getName));
      final List<SimpleNode> nodes = new ArrayList<SimpleNode>();
      for (Module module : modules) {
        nodes.add(new CdiModuleNode(this, module, mySettings));
      }
      return nodes.toArray(new SimpleNode[0]);
    }

    protected void update(PresentationData data) {
      data.setPresentableText(myProject.getName());
    }

    /**
     * The project alone is the identity, so a root rebuilt for the same project counts as the same
     * node.
     */
    public Object[] getEqualityObjects() {
      return new Object[]{myProject};
    }
  }
}
