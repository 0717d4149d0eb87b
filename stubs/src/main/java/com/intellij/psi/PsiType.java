// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

/** A Java type; the host's subclasses are backed by javac's type mirrors. */
public abstract class PsiType {
  public static final PsiType[] EMPTY_ARRAY = new PsiType[0];

  public abstract String getCanonicalText();

  public abstract boolean isAssignableFrom(PsiType type);

  /** The canonical text with the packages left out. */
  public String getPresentableText() { return getCanonicalText().replaceAll("\\b[a-z_$][\\w$]*\\.", ""); }

  public boolean equalsToText(String text) { return getCanonicalText().equals(text); }

  public abstract PsiType[] getSuperTypes();

  @Override
  public String toString() { return "PsiType:" + getCanonicalText(); }
}
