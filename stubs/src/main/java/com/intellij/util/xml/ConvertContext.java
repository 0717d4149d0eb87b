// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml;

import com.intellij.openapi.project.Project;
import com.intellij.psi.xml.XmlFile;

public abstract class ConvertContext {
  /** The value element being converted. */
  public abstract DomElement getInvocationElement();

  public abstract XmlFile getFile();

  public Project getProject() { return getFile().getProject(); }
}
