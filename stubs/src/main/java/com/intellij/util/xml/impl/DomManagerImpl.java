// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.util.xml.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.xml.XmlFileImpl;
import com.intellij.psi.xml.XmlFile;
import com.intellij.util.xml.DomElement;
import com.intellij.util.xml.DomFileElement;
import com.intellij.util.xml.DomManager;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Parses each XML file once per content: a file whose bytes changed is read again and its old DOM becomes invalid. */
public final class DomManagerImpl extends DomManager {
  private final Project myProject;
  private final Map<Object, DomFileData> myFiles = new HashMap<>();

  public DomManagerImpl(Project project) { myProject = project; }

  @Override
  public Project getProject() { return myProject; }

  @Override
  public <T extends DomElement> DomFileElement<T> getFileElement(XmlFile file, Class<T> aClass) {
    if (file == null) return null;
    DomFileData data = getFileData(file);
    return data == null ? null : data.getFileElement(aClass);
  }

  private synchronized DomFileData getFileData(XmlFile file) {
    VirtualFile virtualFile = file.getVirtualFile();
    Object key = virtualFile != null ? virtualFile : file;
    DomFileData old = myFiles.get(key);
    byte[] bytes;
    if (virtualFile != null) {
      try {
        bytes = virtualFile.isValid() ? virtualFile.contentsToByteArray() : null;
      }
      catch (IOException e) {
        bytes = null;
      }
    }
    else {
      String text = file.getText();
      bytes = text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }
    // Unlike IntelliJ, whose DOM is built over the file's PSI tags, this stub rereads the file's
    // bytes on each call and reuses its parse only while those bytes are exactly equal.
    if (old != null && bytes != null && Arrays.equals(old.getBytes(), bytes)) return old;
    if (old != null) {
      old.invalidate();
      myFiles.remove(key);
    }
    if (bytes == null) return null;
    String text = virtualFile != null ? XmlFileImpl.decodeText(bytes) : file.getText();
    DomFileData data = new DomFileData(file, bytes, text);
    myFiles.put(key, data);
    return data;
  }
}
