// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
  boolean process(T t);
}
