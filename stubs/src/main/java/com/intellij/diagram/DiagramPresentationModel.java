// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.diagram;

public class DiagramPresentationModel {
  /** The diagram's toolbar and shortcut actions; none are drawn here. */
  public void registerActions() {
  }
}
