// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.javaee.web;

import com.intellij.openapi.vfs.VirtualFile;

/** A web resource directory of a web facet. */
public final class WebRoot {
  private final VirtualFile myFile;

  public WebRoot(VirtualFile file) { myFile = file; }

  public VirtualFile getFile() { return myFile; }

  public String getDirectoryUrl() { return myFile.getUrl(); }
}
