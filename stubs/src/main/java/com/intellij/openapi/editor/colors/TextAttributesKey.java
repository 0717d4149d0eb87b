// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.editor.colors;

/** The name of a text style. */
public final class TextAttributesKey {
  private final String myName;

  private TextAttributesKey(String name) { myName = name; }

  public static TextAttributesKey createTextAttributesKey(String name) { return new TextAttributesKey(name); }

  @Override
  public String toString() { return myName; }
}
