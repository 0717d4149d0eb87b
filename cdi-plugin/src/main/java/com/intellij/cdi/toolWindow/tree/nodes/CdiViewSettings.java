package com.intellij.cdi.toolWindow.tree.nodes;

/**
 * What the CDI views show: the node types of the CDI tool window below each module (set by the gear menu's toggles),
 * and the items of the beans list; kept per project by {@link com.intellij.cdi.CdiProjectComponent}.
 */
public class CdiViewSettings {
  /**
   * Fields are read directly each time children are built, so a change shows on the next rebuild.
   */
  public boolean named = true;
  public boolean binding = true;
  public boolean scope = true;
  public boolean deployment = true;
  public boolean showBeans = true;
  public boolean showProducers = true;
  public boolean showInjectionPoints = true;
  /**
   * The only item off by default.
   */
  public boolean showGraph = false;
}
