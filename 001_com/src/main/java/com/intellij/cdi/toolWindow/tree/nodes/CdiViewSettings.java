package com.intellij.cdi.toolWindow.tree.nodes;

/**
 * What the CDI views show; kept per project by {@link com.intellij.cdi.CdiProjectComponent}.
 */
public class CdiViewSettings {
  public boolean showBeans = true;
  public boolean showProducers = true;
  public boolean showInjectionPoints = true;
  public boolean showGraph = false;
}
