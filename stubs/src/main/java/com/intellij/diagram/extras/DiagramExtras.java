// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.diagram.extras;

public class DiagramExtras<T> {
}
