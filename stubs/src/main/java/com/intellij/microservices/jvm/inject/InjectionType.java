// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.microservices.jvm.inject;

public enum InjectionType {
  FIELD, CONSTRUCTOR, SETTER
}
