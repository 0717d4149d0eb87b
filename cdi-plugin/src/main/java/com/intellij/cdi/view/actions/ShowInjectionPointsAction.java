/*
 * Toggle action for showing injection points in a CDI beans panel. The checked state comes from
 * the panel. Switching it stores the new flag in the project's CDI view settings, taken from the
 * project component, and then calls for a panel refresh.
 */
package com.intellij.cdi.view.actions;

import com.intellij.cdi.CdiProjectComponent;
import com.intellij.cdi.toolWindow.tree.nodes.CdiViewSettings;
import com.intellij.cdi.view.CdiBeansRecursivePanel;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.ToggleAction;

import icons.CdiCoreIcons;

import org.jetbrains.annotations.NotNull;

public class ShowInjectionPointsAction extends ToggleAction {

    private final CdiBeansRecursivePanel myPanel;

    public ShowInjectionPointsAction(@NotNull final CdiBeansRecursivePanel panel) {
        this.myPanel = panel;
    }

    @Override
    public void update(AnActionEvent e) {
        super.update(e);
        e.getPresentation().setText("Show Injection Points");
        e.getPresentation().setIcon(CdiCoreIcons.Inject);
    }

    @Override
    public boolean isSelected(AnActionEvent e) {
        return myPanel.isShowInjectionPoints();
    }

    @Override
    public void setSelected(AnActionEvent e, boolean state) {
        // Only a real change of state goes on to touch the settings and refresh the panel.
        if (state != myPanel.isShowInjectionPoints()){
            final CdiViewSettings viewSettings = CdiProjectComponent.getInstance(myPanel.getProject()).getState();
            // Without a settings state nothing is saved or refreshed, so the toggle silently stays
            // as it was.
            if (viewSettings != null) {
                viewSettings.showInjectionPoints = state;
                myPanel.updatePanel();
            }
        }
    }
}
