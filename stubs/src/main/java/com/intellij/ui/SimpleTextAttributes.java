// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ui;

/** A style of a text fragment. */
public final class SimpleTextAttributes {
  public static final SimpleTextAttributes REGULAR_ATTRIBUTES = new SimpleTextAttributes("regular");
  public static final SimpleTextAttributes GRAYED_SMALL_ATTRIBUTES = new SimpleTextAttributes("grayed small");
  public static final SimpleTextAttributes GRAYED_BOLD_ATTRIBUTES = new SimpleTextAttributes("grayed bold");
  public static final SimpleTextAttributes GRAY_ITALIC_ATTRIBUTES = new SimpleTextAttributes("gray italic");

  /**
   * Holds only a name, no style or colour, unlike IntelliJ.
   */
  private final String myName;

  private SimpleTextAttributes(String name) { myName = name; }

  @Override
  public String toString() { return myName; }
}
