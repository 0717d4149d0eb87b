// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.vfs;

public class LocalFileSystem extends VirtualFileSystem {
  private static final LocalFileSystem INSTANCE = new LocalFileSystem();

  public static LocalFileSystem getInstance() { return INSTANCE; }

  /** The file if it exists, else null. */
  public VirtualFile refreshAndFindFileByIoFile(java.io.File file) {
    return file.exists() ? VirtualFile.of(file.toPath().toAbsolutePath().normalize()) : null;
  }
}
