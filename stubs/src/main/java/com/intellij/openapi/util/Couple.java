// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.util;

public final class Couple<T> extends Pair<T, T> {
  private Couple(T first, T second) { super(first, second); }

  public static <T> Couple<T> of(T first, T second) { return new Couple<>(first, second); }
}
