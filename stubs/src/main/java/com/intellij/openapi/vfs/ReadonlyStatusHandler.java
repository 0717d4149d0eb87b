// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.vfs;

import com.intellij.openapi.project.Project;

import java.nio.file.Files;
import java.util.Collection;

/** Files in jars or without write permission stay read-only. */
public final class ReadonlyStatusHandler {
  private static final ReadonlyStatusHandler INSTANCE = new ReadonlyStatusHandler();

  public static ReadonlyStatusHandler getInstance(Project project) { return INSTANCE; }

  public OperationStatus ensureFilesWritable(Collection<? extends VirtualFile> files) {
    boolean readonly = files.stream().anyMatch(f -> f.getFileSystem() instanceof JarFileSystem || !Files.isWritable(f.toNioPath()));
    return new OperationStatus(readonly);
  }

  public static final class OperationStatus {
    private final boolean myReadonly;

    OperationStatus(boolean readonly) { myReadonly = readonly; }

    public boolean hasReadonlyFiles() { return myReadonly; }
  }
}
