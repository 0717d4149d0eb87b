package com.intellij.cdi.highlighting;

import com.intellij.headless.Main;

import java.nio.file.Path;

/** What the host's {@code inspect} prints for the sample that breaks each inspection's rules, computed once. */
final class InspectionOutput {
  /**
   * Shared by every test in the JVM and filled on the first call to get(). The class lock guards
   * it.
   */
  private static String ourOutput;

  private InspectionOutput() {
  }

  static synchronized String get() throws Exception {
    // The host runs only once per JVM. Later calls return the cached text, even when the sample
    // changes on disk.
    if (ourOutput == null) ourOutput = Main.run(Path.of("src/test/resources/samples/inspections"), "inspect");
    return ourOutput;
  }

  /** The problems of one inspection, each with its quick fixes. */
  static String linesOf(String shortName) throws Exception {
    StringBuilder result = new StringBuilder();
    boolean inProblem = false;
    for (String line : get().split("\n")) {
      // Lines starting "  fix " keep the state of the problem above them. Any other line starts a
      // new problem, which is kept only if it names the inspection.
      if (!line.startsWith("  fix ")) inProblem = line.contains("[" + shortName + "]");
      if (inProblem) result.append(line).append('\n');
    }
    return result.toString();
  }
}
