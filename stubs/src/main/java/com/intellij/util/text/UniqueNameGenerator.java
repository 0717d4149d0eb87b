// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.text;

import com.intellij.openapi.util.Condition;

public final class UniqueNameGenerator {
  private UniqueNameGenerator() {
  }

  /** The name if it is free, else the first free of name1, name2, … */
  public static String generateUniqueNameOneBased(String name, Condition<? super String> isUnique) {
    if (isUnique.value(name)) return name;
    for (int i = 1; ; i++) {
      if (isUnique.value(name + i)) return name + i;
    }
  }
}
