package com.intellij.cdi.toolWindow;

import com.intellij.headless.Main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/** Runs the host on the tool-window sample, or on a copy of a sample. */
public final class ToolWindowSample {
  public static final Path FOLDER = Path.of("src/test/resources/samples/toolwindow");

  private ToolWindowSample() {
  }

  public static String run(String... command) throws Exception {
    return Main.run(FOLDER, command);
  }

  /** Copies the sample into {@code folder}, with the file below it given the text. */
  public static Path copy(Path folder, String path, String text) throws IOException {
    copy(FOLDER, folder);
    Files.writeString(folder.resolve(path), text);
    return folder;
  }

  /** Copies a sample folder into {@code folder}. */
  public static Path copy(Path sample, Path folder) throws IOException {
    try (Stream<Path> files = Files.walk(sample)) {
      for (Path file : (Iterable<Path>)files::iterator) {
        Path target = folder.resolve(sample.relativize(file).toString());
        if (Files.isDirectory(file)) Files.createDirectories(target);
        else Files.copy(file, target);
      }
    }
    return folder;
  }
}
