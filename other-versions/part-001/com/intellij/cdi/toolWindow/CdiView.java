/*
 * Tool window view that shows a project's CDI tree and lets the user switch its category nodes on
 * and off. The tree structure and the four gear toggles share one CdiViewSettings object: each
 * toggle writes a flag on it and reads that flag back for its checked state. getData answers help
 * and navigation requests, turning the single selected tree node into its PSI member.
 */
package com.intellij.cdi.toolWindow;

import com.intellij.cdi.resources.CdiBundle;
import com.intellij.cdi.toolWindow.tree.CdiTreeStructure;
import com.intellij.cdi.toolWindow.tree.actions.NodeTypesToggleAction;
import com.intellij.cdi.toolWindow.tree.nodes.CdiNodeTypes;
import com.intellij.cdi.toolWindow.tree.nodes.CdiViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.javaee.toolwindow.tree.nodes.PsiMemberSimpleNode;
import com.intellij.javaee.ui.FrameworkToolWindowViewBase;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiMember;
import com.intellij.ui.treeStructure.SimpleTreeStructure;
import com.intellij.util.PlatformIcons;

import icons.CdiCoreIcons;

import java.util.Set;

import javax.swing.tree.TreeSelectionModel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class CdiView extends FrameworkToolWindowViewBase {
  private final CdiViewSettings myCdiViewSettings;
  public CdiView(final Project project, final CdiViewSettings cdiViewSettings) {
    // The provider builds a CdiTreeStructure from the same settings instance that the toggles
    // change, so the flags set through the gear menu are the ones the structure sees.
    super(project, new FrameworkViewTreeStructureProvider() {
      public SimpleTreeStructure createTreeStructure(@NotNull final Project project) {
        return new CdiTreeStructure(project, cdiViewSettings);
      }
    });
    myCdiViewSettings = cdiViewSettings;
    initComponents();
    // Single selection matches getData, which reads only the first selected element.
    myTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
  }

  @Override
  protected void addGearActions(final DefaultActionGroup group) {
    // The toggles appear in the gear menu in the order they are added here.
    addNamedBeans(myBuilder, group);
    addQualifiers(myBuilder, group);
    addScopes(myBuilder, group);
    addDeployments(myBuilder, group);
  }


  private void addNamedBeans(final AbstractTreeBuilder builder, final DefaultActionGroup actions) {
    actions.add(new NodeTypesToggleAction(builder, CdiNodeTypes.NAMED, CdiBundle.message("actions.show.named"), PlatformIcons.ANNOTATION_TYPE_ICON) {
      protected void setNodeTypeSelected(final boolean state) {
        myCdiViewSettings.named = state;
      }

      public boolean isSelected(final AnActionEvent e) {
        return myCdiViewSettings.named;
      }
    });
  }

  private void addScopes(final AbstractTreeBuilder builder, final DefaultActionGroup actions) {
    actions.add(new NodeTypesToggleAction(builder, CdiNodeTypes.SCOPE, CdiBundle.message("actions.show.scope"), CdiCoreIcons.Scopes) {
      protected void setNodeTypeSelected(final boolean state) {
        myCdiViewSettings.scope = state;
      }

      public boolean isSelected(final AnActionEvent e) {
        return myCdiViewSettings.scope;
      }
    });
  }

  private void addDeployments(final AbstractTreeBuilder builder, final DefaultActionGroup actions) {
    actions.add(new NodeTypesToggleAction(builder, CdiNodeTypes.DEPLOYMENT, CdiBundle.message("actions.show.deployment"), CdiCoreIcons.Deployments) {
      protected void setNodeTypeSelected(final boolean state) {
        myCdiViewSettings.deployment = state;
      }

      public boolean isSelected(final AnActionEvent e) {
        return myCdiViewSettings.deployment;
      }

    });
  }

  private void addQualifiers(final AbstractTreeBuilder builder, final DefaultActionGroup actions) {
    // Qualifier nodes are tagged BINDING, so this toggle drives the binding flag.
    actions.add(new NodeTypesToggleAction(builder, CdiNodeTypes.BINDING, CdiBundle.message("actions.show.qualifiers"), CdiCoreIcons.CdiBean) {
      protected void setNodeTypeSelected(final boolean state) {
        myCdiViewSettings.binding = state;
      }

      public boolean isSelected(final AnActionEvent e) {
        return myCdiViewSettings.binding;
      }

    });
  }

  public Object getData(@NonNls final String dataId) {
    // Superclass answers take priority; the checks below run only when it returns null.
    Object data = super.getData(dataId);
    if (data != null) {
      return data;
    }

    if (PlatformDataKeys.HELP_ID.is(dataId)) {
      return "CDI_Tool_Window";
    }

    Set<Object> set = myBuilder.getSelectedElements();
    if (!set.isEmpty()) {
      // Under single selection this is the one selected element.
      Object nodeDescriptor = set.iterator().next();
      if (CommonDataKeys.NAVIGATABLE.is(dataId) && nodeDescriptor instanceof PsiMemberSimpleNode) {
        PsiMember psiMember = ((PsiMemberSimpleNode)nodeDescriptor).getMember();
        // A member that is null or no longer valid, for example after its source was deleted, is
        // not offered for navigation, and the method falls through to null.
        if (psiMember != null && psiMember.isValid()) {
          return psiMember;
        }
      }
    }
    // Null also covers an empty selection, a node that is not a member node, and any other data
    // id.
    return null;
  }
}
