// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.project;

/** Marks an extension that keeps working in dumb mode (while the indexes are built). */
public interface DumbAware {
}
