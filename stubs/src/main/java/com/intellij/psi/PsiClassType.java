// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

public abstract class PsiClassType extends PsiType {
  public static final PsiClassType[] EMPTY_ARRAY = new PsiClassType[0];

  public abstract PsiClass resolve();

  public abstract ClassResolveResult resolveGenerics();

  public abstract PsiType[] getParameters();

  public abstract PsiClassType rawType();

  public interface ClassResolveResult {
    PsiClass getElement();

    PsiSubstitutor getSubstitutor();
  }
}
