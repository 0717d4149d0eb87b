// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ide.util.treeView;

import com.intellij.ui.SimpleTextAttributes;

public abstract class PresentableNodeDescriptor {
  /** A piece of a node's text in one style. */
  public static class ColoredFragment {
    private final String myText;
    private final SimpleTextAttributes myAttributes;

    public ColoredFragment(String text, SimpleTextAttributes attributes) {
      myText = text;
      myAttributes = attributes;
    }

    public String getText() { return myText; }

    public SimpleTextAttributes getAttributes() { return myAttributes; }
  }
}
