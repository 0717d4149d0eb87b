package com.intellij.cdi.gutter;

import com.intellij.cdi.highlighting.SampleProjects;
import com.intellij.headless.Main;

import java.nio.file.Path;

/** Runs the host's {@code gutter} on the gutter sample or on a small project written into a folder. */
final class GutterOutput {
  /**
   * Relative path, resolved against the working directory in which the tests run.
   */
  static final Path SAMPLE = Path.of("src/test/resources/samples/gutter");

  private GutterOutput() {
  }

  /** The markers of one provider, each with its targets. */
  static String markersOf(String output, String provider) {
    StringBuilder result = new StringBuilder();
    boolean inMarker = false;
    // An unindented line starts a marker; indented target lines belong to the marker above them.
    // Example: with provider P, "a: [P] x", "  -> b", "c: [Q] y", "  -> d" keeps only the first
    // two lines.
    for (String line : output.split("\n")) {
      // Only unindented lines can switch the state, so the targets of a marker stay with it.
      if (!line.startsWith("  ")) inMarker = line.contains("[" + provider + "]");
      if (inMarker) result.append(line).append('\n');
    }
    return result.toString();
  }

  /**
   * {@code files} alternates names and texts: a name without '/' is a class of package {@code com.acme} in
   * {@code src/main/java}, whose text gets the package line; any other name is a path below the folder.
   */
  static String gutter(Path folder, String... files) throws Exception {
    // Runs on whatever the folder holds after this write, including files from earlier calls in
    // the same test.
    SampleProjects.write(folder, files);
    return Main.run(folder, "gutter");
  }
}
