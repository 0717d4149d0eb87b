// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.lang.jvm.actions;

/** An annotation to add: its qualified name and its attributes as written ({@code ("db")}, or empty). */
public final class AnnotationRequest {
  private final String myQualifiedName;
  private final String myAttributes;

  public AnnotationRequest(String qualifiedName, String attributes) {
    myQualifiedName = qualifiedName;
    myAttributes = attributes;
  }

  public String getQualifiedName() { return myQualifiedName; }

  public String getAttributes() { return myAttributes; }
}
