// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util;

import com.intellij.pom.Navigatable;

public final class OpenSourceUtil {
  private OpenSourceUtil() {
  }

  public static void navigate(Navigatable... navigatables) {
    for (Navigatable navigatable : navigatables) navigatable.navigate(true);
  }
}
