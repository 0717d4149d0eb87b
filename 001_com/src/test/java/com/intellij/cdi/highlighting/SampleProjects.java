package com.intellij.cdi.highlighting;

import com.intellij.headless.Main;

import java.nio.file.Files;
import java.nio.file.Path;

/** Writes a small javax CDI project into a folder and runs the host's {@code inspect} on it. */
final class SampleProjects {
  private SampleProjects() {
  }

  /**
   * {@code files} alternates names and texts: a name without '/' is a class of package {@code com.acme} in
   * {@code src/main/java}, whose text gets the package line; any other name is a path below the folder.
   */
  static String inspect(Path folder, String... files) throws Exception {
    for (int i = 0; i < files.length; i += 2) {
      boolean javaClass = !files[i].contains("/");
      Path file = folder.resolve(javaClass ? "src/main/java/com/acme/" + files[i] + ".java" : files[i]);
      Files.createDirectories(file.getParent());
      Files.writeString(file, javaClass ? "package com.acme;\n" + files[i + 1] : files[i + 1]);
    }
    return Main.run(folder, "inspect");
  }
}
