// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public interface PlatformIcons {
  Icon CLASS_ICON = IconLoader.getIcon("/nodes/class.svg", PlatformIcons.class);
}
