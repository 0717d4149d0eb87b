// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ide.presentation;

import javax.swing.Icon;

/** The name, icon and type name of objects of one kind; named by {@link Presentation} on their class. */
public abstract class PresentationProvider<T> {
  public String getName(T t) { return null; }

  public Icon getIcon(T t) { return null; }

  public String getTypeName(T t) { return null; }
}
