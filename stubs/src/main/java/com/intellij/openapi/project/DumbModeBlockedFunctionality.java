// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.project;

/** What a user could not do because the IDE was in dumb mode. */
public enum DumbModeBlockedFunctionality {
  GotoBeanDeclarations, GotoInjectionPoints
}
