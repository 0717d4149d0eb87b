// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ide.util.frameworkSupport;

/** The frameworks chosen in the wizard so far. */
public interface FrameworkSupportModel {
}
