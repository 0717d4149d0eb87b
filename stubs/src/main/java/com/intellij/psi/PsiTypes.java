// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public final class PsiTypes {
  private static final PsiPrimitiveType VOID = new PsiPrimitiveType() {
    @Override
    public String getBoxedTypeName() { return "java.lang.Void"; }

    @Override
    public String getCanonicalText() { return "void"; }

    @Override
    public boolean isAssignableFrom(PsiType type) { return false; }

    @Override
    public PsiType[] getSuperTypes() { return EMPTY_ARRAY; }
  };

  private PsiTypes() {
  }

  public static PsiPrimitiveType voidType() { return VOID; }
}
