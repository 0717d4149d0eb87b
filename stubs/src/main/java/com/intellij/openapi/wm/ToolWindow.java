// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;

/** A tool window: its contents. */
public final class ToolWindow {
  private final String myId;
  private final ContentManager myContentManager = new ContentManager();

  public ToolWindow(String id) { myId = id; }

  public String getId() { return myId; }

  public ContentManager getContentManager() { return myContentManager; }
}
