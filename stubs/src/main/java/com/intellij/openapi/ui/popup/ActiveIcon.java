// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.ui.popup;

import javax.swing.Icon;

public class ActiveIcon {
  public ActiveIcon(Icon regular, Icon inactive) {
  }
}
