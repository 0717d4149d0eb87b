// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.microservices.jvm.inject;

import com.intellij.lang.jvm.actions.AnnotationRequest;
import com.intellij.psi.PsiClassType;

import java.util.List;

/** What to inject: the member's name, its type and its annotations. */
public final class InjectionDescriptor {
  private final String myName;
  private final PsiClassType myType;
  private final List<AnnotationRequest> myAnnotations;

  public InjectionDescriptor(String name, PsiClassType type, List<AnnotationRequest> annotations) {
    myName = name;
    myType = type;
    myAnnotations = annotations;
  }

  public String getName() { return myName; }

  public PsiClassType getType() { return myType; }

  public List<AnnotationRequest> getAnnotations() { return myAnnotations; }
}
