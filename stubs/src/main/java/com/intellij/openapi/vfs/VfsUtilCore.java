// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.vfs;

public final class VfsUtilCore {
  /** The path of a "file://" URL. */
  public static String urlToPath(String url) { return url.startsWith("file://") ? url.substring("file://".length()) : url; }

  /** The root of the jar for a jar entry, else the file itself. */
  public static VirtualFile getRootFile(VirtualFile file) {
    if (file.getFileSystem() instanceof JarFileSystem) return VirtualFile.of(file.toNioPath().getRoot());
    return file;
  }
}
