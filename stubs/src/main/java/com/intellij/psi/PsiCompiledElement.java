// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi;

/** An element of a library's class file, not of the project's sources. */
public interface PsiCompiledElement extends PsiElement {
}
