// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.codeStyle;

public class SuggestedNameInfo {
  public final String[] names;

  public SuggestedNameInfo(String[] names) { this.names = names; }
}
