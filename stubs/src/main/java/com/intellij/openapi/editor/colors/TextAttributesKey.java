// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.editor.colors;

/** The name of a text style. */
public final class TextAttributesKey {
}
