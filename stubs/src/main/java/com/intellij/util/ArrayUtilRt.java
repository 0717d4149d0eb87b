// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util;

import java.util.Collection;

public final class ArrayUtilRt {
  public static String[] toStringArray(Collection<String> collection) { return collection.toArray(new String[0]); }
}
