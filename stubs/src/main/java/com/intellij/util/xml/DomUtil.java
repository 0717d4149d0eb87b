// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml;

import com.intellij.util.xml.impl.DomInvocationHandler;

public final class DomUtil {
  private DomUtil() {
  }

  /** Whether the element's tag or attribute is written in the file. */
  public static boolean hasXml(DomElement element) {
    if (element == null) return false;
    DomInvocationHandler handler = DomInvocationHandler.getHandler(element);
    return handler != null ? handler.exists() : element.isValid();
  }
}
