// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.icons;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public final class AllIcons {
  private AllIcons() {
  }

  public static final class Nodes {
    public static final Icon MethodReference = IconLoader.getIcon("/nodes/methodReference.svg", AllIcons.class);
    public static final Icon ResourceBundle = IconLoader.getIcon("/nodes/resourceBundle.svg", AllIcons.class);
  }
}
