package com.intellij.cdi.toolWindow;

import com.intellij.cdi.CdiProjectComponent;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.ContentFactory;

/**
 * Fills the "CDI" tool window, offered where {@link CdiLibrarySearcher} finds the CDI API, with the {@link CdiView}.
 */
public class CdiToolWindowFactory implements ToolWindowFactory {
  public void createToolWindowContent(final Project project, final ToolWindow toolWindow) {
    // The view is built from the project component's state object.
    final CdiView view = new CdiView(project, CdiProjectComponent.getInstance(project).getState());
    // Adds a single content with an empty display name; the last argument false makes it not
    // lockable.
    toolWindow.getContentManager().addContent(ContentFactory.getInstance().createContent(view, "", false));
  }
}
