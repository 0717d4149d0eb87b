// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.semantic;

import java.util.List;

/** The key of a kind of semantic element; a sub-key's elements are found by its super-keys too. */
public final class SemKey<T> {
  private final String myName;
  private final List<SemKey<?>> mySupers;

  private SemKey(String name, List<SemKey<?>> supers) {
    myName = name;
    mySupers = supers;
  }

  @SafeVarargs
  public static <T> SemKey<T> createKey(String name, SemKey<? super T>... supers) {
    return new SemKey<>(name, List.of(supers));
  }

  public <K extends T> SemKey<K> subKey(String name) {
    return new SemKey<>(name, List.of(this));
  }

  /** Whether elements of this key are also elements of {@code key}. */
  public boolean isKindOf(SemKey<?> key) {
    if (this == key) return true;
    for (SemKey<?> parent : mySupers) {
      if (parent.isKindOf(key)) return true;
    }
    return false;
  }

  @Override
  public String toString() { return myName; }
}
