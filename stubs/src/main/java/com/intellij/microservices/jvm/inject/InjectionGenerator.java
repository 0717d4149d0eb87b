// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.microservices.jvm.inject;

import org.jetbrains.uast.UClass;

/** Adds an injection to a class. */
public interface InjectionGenerator {
  void generate(UClass uClass, InjectionDescriptor descriptor);
}
