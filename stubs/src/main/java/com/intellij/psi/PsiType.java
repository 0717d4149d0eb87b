// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

/** A Java type; the host's subclasses are backed by javac's type mirrors. */
public abstract class PsiType {
  public static final PsiType[] EMPTY_ARRAY = new PsiType[0];

  public abstract String getCanonicalText();

  public abstract boolean isAssignableFrom(PsiType type);

  public boolean equalsToText(String text) { return getCanonicalText().equals(text); }

  public abstract PsiType[] getSuperTypes();

  @Override
  public String toString() { return "PsiType:" + getCanonicalText(); }

  /** The canonical text with each qualified class name shortened to its last part. */
  public String getPresentableText() { return getCanonicalText().replaceAll("(?:[\\w$]+\\.)+([\\w$]+)", "$1"); }
}
