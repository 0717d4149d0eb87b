// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.framework;

/** A group of frameworks in the project wizard. */
public abstract class FrameworkGroup<V> {
  private final String myId;

  protected FrameworkGroup(String id) { myId = id; }

  public String getId() { return myId; }

  public abstract String getPresentableName();
}
