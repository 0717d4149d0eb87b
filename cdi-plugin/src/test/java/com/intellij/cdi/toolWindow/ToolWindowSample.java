package com.intellij.cdi.toolWindow;

import com.intellij.cdi.highlighting.SampleProjects;
import com.intellij.headless.Main;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/** Runs the host on the tool-window sample, or on a copy of a sample. */
public final class ToolWindowSample {
  public static final Path FOLDER = Path.of("src/test/resources/samples/toolwindow");

  private ToolWindowSample() {
  }

  /**
   * The command words are handed to the host unchanged, as separate arguments.
   */
  public static String run(String... command) throws Exception {
    return Main.run(FOLDER, command);
  }

  /** Copies the sample into {@code folder}, with the file below it given the text. */
  public static Path copy(Path folder, String path, String text) throws IOException {
    // The copy throws if folder already holds the sample's files, so pass a fresh folder. The
    // given text then replaces one copied file.
    SampleProjects.copy(FOLDER, folder);
    Files.writeString(folder.resolve(path), text);
    return folder;
  }
}
