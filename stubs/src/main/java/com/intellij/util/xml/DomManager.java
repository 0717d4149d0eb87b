// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.impl.DomManagerImpl;

public abstract class DomManager {
  private static final Key<DomManager> KEY = Key.create("DomManager");

  public static DomManager getDomManager(Project project) {
    synchronized (project) {
      DomManager manager = project.getUserData(KEY);
      if (manager == null) {
        manager = new DomManagerImpl(project);
        project.putUserData(KEY, manager);
      }
      return manager;
    }
  }

  public abstract Project getProject();

  /** The file's DOM when its root tag is the one of {@code aClass} (class name in dashed lower case), else null. */
  public abstract <T extends DomElement> DomFileElement<T> getFileElement(XmlFile file, Class<T> aClass);
}
