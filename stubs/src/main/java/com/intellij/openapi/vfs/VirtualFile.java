// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.vfs;

import com.intellij.openapi.util.UserDataHolderBase;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A file of the local disk or an entry of a jar, over java.nio (jars through the JDK's zip file system). */
public class VirtualFile extends UserDataHolderBase {
  private static final Map<Path, VirtualFile> FILES = new ConcurrentHashMap<>();
  private final Path myPath;

  protected VirtualFile(Path path) { myPath = path; }

  public static VirtualFile of(Path path) { return FILES.computeIfAbsent(path, VirtualFile::new); }

  public Path toNioPath() { return myPath; }

  public String getName() { Path name = myPath.getFileName(); return name == null ? "" : name.toString(); }

  public String getExtension() {
    String name = getName();
    int dot = name.lastIndexOf('.');
    return dot < 0 ? null : name.substring(dot + 1);
  }

  public String getPath() {
    return getFileSystem() instanceof JarFileSystem ? myPath.getFileSystem() + "!" + myPath : myPath.toString();
  }

  public VirtualFileSystem getFileSystem() {
    return "jar".equals(myPath.getFileSystem().provider().getScheme()) ? JarFileSystem.getInstance() : LocalFileSystem.getInstance();
  }

  public boolean isDirectory() { return Files.isDirectory(myPath); }

  public boolean isValid() { return Files.exists(myPath); }

  public VirtualFile getParent() { Path parent = myPath.getParent(); return parent == null ? null : of(parent); }

  public VirtualFile findFileByRelativePath(String relativePath) {
    Path path = myPath.resolve(relativePath.startsWith("/") ? relativePath.substring(1) : relativePath);
    return Files.exists(path) ? of(path) : null;
  }

  /** The child of that name, or null. */
  public VirtualFile findChild(String name) {
    Path child = myPath.resolve(name);
    return Files.exists(child) ? of(child) : null;
  }

  /** "file://" and the path for a local file. */
  public String getUrl() { return (getFileSystem() instanceof JarFileSystem ? "jar://" : "file://") + getPath(); }

  public byte[] contentsToByteArray() throws IOException { return Files.readAllBytes(myPath); }

  @Override
  public String toString() { return getPath(); }
}
