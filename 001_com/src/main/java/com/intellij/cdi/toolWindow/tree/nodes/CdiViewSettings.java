package com.intellij.cdi.toolWindow.tree.nodes;

/**
 * Which node types the CDI tool window shows below each module; the gear menu's toggles set them.
 */
public class CdiViewSettings {
  public boolean named = true;
  public boolean binding = true;
  public boolean scope = true;
  public boolean deployment = true;
}
