// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public interface PlatformIcons {
  Icon METHOD_ICON = IconLoader.getIcon("/nodes/method.svg", PlatformIcons.class);
  Icon ANNOTATION_TYPE_ICON = IconLoader.getIcon("/nodes/annotationtype.svg", PlatformIcons.class);
  Icon CLASS_ICON = IconLoader.getIcon("/nodes/class.svg", PlatformIcons.class);
}
