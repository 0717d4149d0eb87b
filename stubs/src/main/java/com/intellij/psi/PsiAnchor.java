// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public abstract class PsiAnchor {
  /**
   * Holds the element itself; IntelliJ may keep a pointer and find the element again.
   */
  public static PsiAnchor create(PsiElement element) {
    return new PsiAnchor() {
      @Override
      public PsiElement retrieve() { return element; }
    };
  }

  public abstract PsiElement retrieve();
}
