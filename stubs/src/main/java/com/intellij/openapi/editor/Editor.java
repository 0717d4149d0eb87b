// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.editor;

/** An editor of a file's text; here only its caret. */
public interface Editor {
  CaretModel getCaretModel();
}
