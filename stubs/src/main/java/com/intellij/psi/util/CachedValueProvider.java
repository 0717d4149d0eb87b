// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.util;

import java.util.Collection;

@FunctionalInterface
public interface CachedValueProvider<T> {
  Result<T> compute();

  /** A computed value and what it depends on (ModificationTrackers; any other object stands for the PSI). */
  class Result<T> {
    private final T myValue;
    private final Object[] myDependencyItems;

    public Result(T value, Object... dependencyItems) {
      myValue = value;
      myDependencyItems = dependencyItems;
    }

    public static <T> Result<T> create(T value, Object... dependencies) { return new Result<>(value, dependencies); }

    public static <T> Result<T> create(T value, Collection<?> dependencies) { return new Result<>(value, dependencies.toArray()); }

    public static <T> Result<T> createSingleDependency(T value, Object dependency) { return new Result<>(value, dependency); }

    public T getValue() { return myValue; }

    public Object[] getDependencyItems() { return myDependencyItems; }
  }
}
