// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ide.fileTemplates;

import javax.swing.Icon;

public class FileTemplateGroupDescriptor {
  private final String myTitle;
  private final Icon myIcon;

  public FileTemplateGroupDescriptor(String title, Icon icon) {
    myTitle = title;
    myIcon = icon;
  }

  public String getTitle() { return myTitle; }

  public Icon getIcon() { return myIcon; }
}
