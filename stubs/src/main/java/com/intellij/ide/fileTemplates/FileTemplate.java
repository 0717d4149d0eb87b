// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ide.fileTemplates;

/** A named file template and its text. */
public final class FileTemplate {
  private final String myName;
  private final String myText;

  FileTemplate(String name, String text) {
    myName = name;
    myText = text;
  }

  public String getName() { return myName; }

  public String getText() { return myText; }
}
