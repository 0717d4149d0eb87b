// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInspection;

/** Hands the IDE a plug-in's inspection classes (extension {@code com.intellij.inspectionToolProvider}). */
public interface InspectionToolProvider {
  Class[] getInspectionClasses();
}
