// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.vfs;

public class JarFileSystem extends VirtualFileSystem {
  private static final JarFileSystem INSTANCE = new JarFileSystem();

  public static JarFileSystem getInstance() { return INSTANCE; }
}
