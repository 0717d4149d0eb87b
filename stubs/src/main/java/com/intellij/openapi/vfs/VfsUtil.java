// Stand-in of the IntelliJ Platform API (headless host for the CDI plug-in).
package com.intellij.openapi.vfs;

import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public final class VfsUtil {
  private VfsUtil() {
  }

  /** The file of a "file:" URL, or the entry of a "jar:" URL; null if there is none. */
  public static VirtualFile findFileByURL(URL url) {
    try {
      Path path;
      if ("jar".equals(url.getProtocol())) {
        FileSystem jar;
        try {
          jar = FileSystems.newFileSystem(url.toURI(), Map.of());
        }
        catch (FileSystemAlreadyExistsException e) {
          jar = FileSystems.getFileSystem(url.toURI());
        }
        path = jar.getPath(url.getPath().substring(url.getPath().indexOf("!/") + 1));
      }
      else {
        path = Path.of(url.toURI()).toAbsolutePath().normalize();
      }
      return Files.exists(path) ? VirtualFile.of(path) : null;
    }
    catch (URISyntaxException | IOException e) {
      return null;
    }
  }

  public static void saveText(VirtualFile file, String text) throws IOException { Files.writeString(file.toNioPath(), text); }
}
