// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.graph.view;

/** What the user may do in the view; nothing is edited here. */
public class EditMode {
  public void allowEdgeCreation(boolean allow) {
  }

  public void allowBendCreation(boolean allow) {
  }

  public void setPopupMode(Object popupMode) {
  }

  public void allowMoveSelection(boolean allow) {
  }
}
