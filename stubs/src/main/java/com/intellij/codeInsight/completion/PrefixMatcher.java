// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInsight.completion;

/** Decides which lookup strings the typed prefix matches. */
public abstract class PrefixMatcher {
  protected final String myPrefix;

  protected PrefixMatcher(String prefix) { myPrefix = prefix; }

  public abstract boolean prefixMatches(String name);
}
