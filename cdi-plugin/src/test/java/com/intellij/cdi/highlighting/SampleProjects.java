package com.intellij.cdi.highlighting;

import com.intellij.headless.Main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** Writes a small javax CDI project into a folder, or copies a sample there, and runs the host's {@code inspect} on it. */
public final class SampleProjects {
  private SampleProjects() {
  }

  /**
   * {@code files} alternates names and texts: a name without '/' is a class of package {@code com.acme} in
   * {@code src/main/java}, whose text gets the package line; any other name is a path below the folder.
   */
  public static void write(Path folder, String... files) throws IOException {
    // An odd argument count fails on the last name with ArrayIndexOutOfBoundsException.
    for (int i = 0; i < files.length; i += 2) {
      boolean javaClass = !files[i].contains("/");
      // For example, "Job" becomes src/main/java/com/acme/Job.java, while
      // "src/main/resources/META-INF/beans.xml" is used as given.
      Path file = folder.resolve(javaClass ? "src/main/java/com/acme/" + files[i] + ".java" : files[i]);
      Files.createDirectories(file.getParent());
      // An existing file is replaced, so a test can overwrite a file of a copied sample.
      Files.writeString(file, javaClass ? "package com.acme;\n" + files[i + 1] : files[i + 1]);
    }
  }

  static String inspect(Path folder, String... files) throws Exception {
    write(folder, files);
    return Main.run(folder, "inspect");
  }

  /** Copies a sample folder into {@code folder}. */
  public static Path copy(Path sample, Path folder) throws IOException {
    try (Stream<Path> files = Files.walk(sample)) {
      // Files.walk yields each directory before its contents, so parent directories exist before
      // their files are copied.
      for (Path file : (Iterable<Path>)files::iterator) {
        // The relative path goes through its string so that the two paths need not share a file
        // system provider.
        Path target = folder.resolve(sample.relativize(file).toString());
        if (Files.isDirectory(file)) Files.createDirectories(target);
        else Files.copy(file, target);
      }
    }
    return folder;
  }
}
