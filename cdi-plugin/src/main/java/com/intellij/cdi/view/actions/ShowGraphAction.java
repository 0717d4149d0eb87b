/*
 * Toggle action that turns the dependency and documentation graph of a CDI diagram panel on or
 * off. Its checked state is read from the panel. A change is written to the project-wide CDI view
 * settings, and then the panel is refreshed.
 */
package com.intellij.cdi.view.actions;

import com.intellij.cdi.CdiProjectComponent;
import com.intellij.cdi.toolWindow.tree.nodes.CdiViewSettings;
import com.intellij.cdi.view.CdiBeansDiagramRecursivePanel;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;

public class ShowGraphAction extends ToggleAction {

    private final CdiBeansDiagramRecursivePanel myPanel;

    public ShowGraphAction(final CdiBeansDiagramRecursivePanel panel) {
        this.myPanel = panel;
    }

    @Override
    public void update(AnActionEvent e) {
        super.update(e);
        e.getPresentation().setText("Show Dependencies / Documention");
        e.getPresentation().setIcon(AllIcons.Nodes.ResourceBundle);
    }

    @Override
    public boolean isSelected(AnActionEvent e) {
        return myPanel.isShowGraph();
    }

    @Override
    public void setSelected(AnActionEvent e, boolean state) {
        // Compares against the panel's current value so that repeated clicks with the same state
        // do not refresh again.
        if (state != myPanel.isShowGraph()){
            final CdiViewSettings viewSettings = CdiProjectComponent.getInstance(myPanel.getProject()).getState();
            // A null settings state makes the click a no-op, leaving the graph flag untouched.
            if (viewSettings != null) {
                viewSettings.showGraph = state;
                myPanel.updatePanel();
            }
        }
    }
}
