// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util;

/** IntelliJ's function type; it is also a {@link java.util.function.Function}. */
@FunctionalInterface
public interface Function<Param, Result> extends java.util.function.Function<Param, Result> {
  Result fun(Param param);

  @Override
  default Result apply(Param param) { return fun(param); }
}
