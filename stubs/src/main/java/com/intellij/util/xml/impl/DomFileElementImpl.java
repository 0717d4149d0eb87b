// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomFileElement;

final class DomFileElementImpl<T extends DomElement> implements DomFileElement<T> {
  private final DomFileData myData;
  private T myRootElement;

  DomFileElementImpl(DomFileData data) { myData = data; }

  void setRootElement(T rootElement) { myRootElement = rootElement; }

  @Override
  public T getRootElement() { return myRootElement; }

  @Override
  public XmlFile getFile() { return myData.getFile(); }

  @Override
  public Module getModule() { return ModuleUtilCore.findModuleForPsiElement(getFile()); }

  @Override
  public boolean isValid() { return myData.isValid(); }

  @Override
  public String toString() { return "DomFileElement " + getFile().getName(); }
}
