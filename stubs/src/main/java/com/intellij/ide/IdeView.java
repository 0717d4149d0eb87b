// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.ide;

import com.intellij.psi.PsiDirectory;

/** The view an action is invoked in (e.g. the project view): its selected directories. */
public interface IdeView {
  PsiDirectory[] getDirectories();
}
