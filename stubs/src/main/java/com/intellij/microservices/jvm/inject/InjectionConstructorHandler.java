// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.microservices.jvm.inject;

import com.intellij.lang.jvm.actions.AnnotationRequest;
import org.jetbrains.uast.UClass;
import org.jetbrains.uast.UMethod;

import java.util.List;

/** How a framework injects through a constructor: which constructor, and what it must be annotated with. */
public interface InjectionConstructorHandler {
  UMethod findConstructor(UClass uClass);

  List<AnnotationRequest> getAnnotationRequests(UClass uClass);
}
