// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeHighlighting;

/**
 * Holds only a name here; the platform's level also carries a severity and an icon.
 */
public final class HighlightDisplayLevel {
  public static final HighlightDisplayLevel ERROR = new HighlightDisplayLevel("ERROR");
  public static final HighlightDisplayLevel WARNING = new HighlightDisplayLevel("WARNING");
  public static final HighlightDisplayLevel WEAK_WARNING = new HighlightDisplayLevel("WEAK WARNING");
  public static final HighlightDisplayLevel INFO = new HighlightDisplayLevel("INFO");

  private final String myName;

  private HighlightDisplayLevel(String name) { myName = name; }

  public String getName() { return myName; }

  @Override
  public String toString() { return myName; }
}
