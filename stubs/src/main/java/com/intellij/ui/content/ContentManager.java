// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ui.content;

import java.util.ArrayList;
import java.util.List;

/** The tabs of a tool window. */
public final class ContentManager {
  private final List<Content> myContents = new ArrayList<>();

  public void addContent(Content content) { myContents.add(content); }

  public List<Content> getContentsList() { return List.copyOf(myContents); }
}
