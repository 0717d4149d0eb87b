// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInsight.completion.impl;

import com.intellij.codeInsight.completion.PrefixMatcher;

/**
 * Camel-hump matching: the prefix's first letters start the name, and each upper-case letter of the prefix starts a
 * word of the name ({@code engGr} matches {@code englishGreeter}). Case-sensitive: the letters keep their case;
 * otherwise case is ignored.
 */
public class CamelHumpMatcher extends PrefixMatcher {
  private final boolean myCaseSensitive;

  public CamelHumpMatcher(String prefix) { this(prefix, false); }

  public CamelHumpMatcher(String prefix, boolean caseSensitive) {
    super(prefix);
    myCaseSensitive = caseSensitive;
  }

  @Override
  public boolean prefixMatches(String name) { return name != null && matches(name, 0, 0); }

  private boolean matches(String name, int p, int n) {
    if (p == myPrefix.length()) return true;
    char c = myPrefix.charAt(p);
    if (p > 0 && Character.isUpperCase(c)) {
      for (int i = n; i < name.length(); i++) {
        if (isWordStart(name, i) && same(c, name.charAt(i)) && matches(name, p + 1, i + 1)) return true;
      }
      if (n < name.length() && same(c, name.charAt(n)) && matches(name, p + 1, n + 1)) return true;
      return false;
    }
    return n < name.length() && same(c, name.charAt(n)) && matches(name, p + 1, n + 1);
  }

  private static boolean isWordStart(String name, int i) {
    return i == 0 || Character.isUpperCase(name.charAt(i)) && !Character.isUpperCase(name.charAt(i - 1)) || name.charAt(i - 1) == '_';
  }

  private boolean same(char fromPrefix, char fromName) {
    return myCaseSensitive ? fromPrefix == fromName : Character.toLowerCase(fromPrefix) == Character.toLowerCase(fromName);
  }

  /** Higher for a better match: a name that starts with the prefix as written, then the shorter name. */
  public int matchingDegree(String name) {
    if (!prefixMatches(name)) return Integer.MIN_VALUE;
    return (name.startsWith(myPrefix) ? 1000 : 0) - name.length();
  }
}
