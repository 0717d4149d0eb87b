// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ide.projectView;

import com.intellij.openapi.editor.colors.TextAttributesKey;

import javax.swing.Icon;

/** What a node shows: its text, the grey location after it, its icon. */
public class PresentationData {
  private String myPresentableText;
  private String myLocationString;
  private Icon myIcon;

  public PresentationData() {
  }

  public PresentationData(String presentableText, String locationString, Icon icon, TextAttributesKey attributesKey) {
    myPresentableText = presentableText;
    myLocationString = locationString;
    myIcon = icon;
  }

  public String getPresentableText() { return myPresentableText; }

  public void setPresentableText(String presentableText) { myPresentableText = presentableText; }

  public String getLocationString() { return myLocationString; }

  public void setLocationString(String locationString) { myLocationString = locationString; }

  public Icon getIcon() { return myIcon; }

  public void setIcon(Icon icon) { myIcon = icon; }
}
