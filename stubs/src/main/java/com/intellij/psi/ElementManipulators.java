// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public final class ElementManipulators {
  private ElementManipulators() {
  }

  /** Where the value starts in the element's text: after the opening quote of a quoted value, else 0. */
  public static int getOffsetInElement(PsiElement element) {
    // Guessed from quotes; IntelliJ asks the element's registered manipulator.
    String text = element.getText();
    if (text != null && text.length() >= 2) {
      char first = text.charAt(0);
      if ((first == '"' || first == '\'') && text.charAt(text.length() - 1) == first) return 1;
    }
    return 0;
  }
}
