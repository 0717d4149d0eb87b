// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.psi.xml;

import com.intellij.psi.PsiFile;

public interface XmlFile extends PsiFile {
}
