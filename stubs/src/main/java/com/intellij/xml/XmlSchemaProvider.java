// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.xml;

import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiFile;
import com.intellij.psi.xml.XmlFile;

/** Gives the XML schema of a namespace for the XML files it is available for. */
public abstract class XmlSchemaProvider {
  public abstract XmlFile getSchema(String url, Module module, PsiFile baseFile);

  public boolean isAvailable(XmlFile file) { return false; }
}
