// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util;

import java.util.ArrayList;

/** A plain list (IntelliJ's saves memory for 0 or 1 elements; the behaviour is the same). */
public class SmartList<E> extends ArrayList<E> {
  public SmartList() {
  }
}
