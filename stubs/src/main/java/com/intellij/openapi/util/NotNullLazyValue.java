// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.util;

import java.util.function.Supplier;

/** A value computed on the first request and kept. */
public abstract class NotNullLazyValue<T> {
  private T myValue;

  protected abstract T compute();

  public T getValue() {
    if (myValue == null) myValue = compute();
    return myValue;
  }

  public static <T> NotNullLazyValue<T> lazy(Supplier<? extends T> value) {
    return new NotNullLazyValue<>() {
      @Override
      protected T compute() { return value.get(); }
    };
  }
}
