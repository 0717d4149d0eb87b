// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.actionSystem;

public final class DataConstants {
  public static final String PROJECT = "project";
  public static final String PSI_ELEMENT = "psi.Element";

  private DataConstants() {
  }
}
