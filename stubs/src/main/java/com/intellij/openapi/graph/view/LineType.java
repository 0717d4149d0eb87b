// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.graph.view;

public enum LineType {
  LINE_1, DASHED_1
}
