// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.ui.popup;

public class LightweightWindowEvent {
}
