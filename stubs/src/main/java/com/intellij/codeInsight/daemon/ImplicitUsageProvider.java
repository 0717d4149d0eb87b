// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

/** Tells the "unused declaration" check that a declaration is used, read or written by a framework. */
public interface ImplicitUsageProvider {
  boolean isImplicitUsage(PsiElement element);

  boolean isImplicitRead(PsiElement element);

  boolean isImplicitWrite(PsiElement element);
}
