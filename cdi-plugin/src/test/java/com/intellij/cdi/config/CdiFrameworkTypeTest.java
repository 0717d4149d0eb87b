/*
 * Checks the CDI framework type through the headless Main "framework" command. The printed header
 * describes the wizard item, its optional web dependency and its library detection classes. After
 * the "Create beans.xml" checkbox state comes the file written, or "wrote nothing".
 */
package com.intellij.cdi.config;

import com.intellij.cdi.highlighting.SampleProjects;
import com.intellij.headless.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** CDI framework support: the wizard's item and what adding it writes. */
class CdiFrameworkTypeTest {
  private static final Path SAMPLE = Path.of("src/test/resources/samples/beansxml");
  /**
   * The shared prefix of every report; library detection names the Instance class of both the
   * javax and jakarta namespaces.
   */
  private static final String HEADER = """
    framework CDI: CDI: Contexts and Dependency Injection, group Java EE
    depends on: web (optional)
    library: CDI [javax.enterprise.inject.Instance, jakarta.enterprise.inject.Instance]
    """;

  @Test
  void writesBeansXmlIntoTheWebFacetsWebInf(@TempDir Path dir) throws Exception {
    String out = Main.run(SampleProjects.copy(SAMPLE, dir), "framework");
    // Only the start and end are checked, leaving the XML body between them unpinned. The box is
    // checked by default and the target is the web facet's WEB-INF.
    assertTrue(out.startsWith(HEADER + "  [x] Create beans.xml\nwrote src/main/webapp/WEB-INF/beans.xml:\n<?xml"), out);
    assertTrue(out.endsWith("version=\"1.1\" bean-discovery-mode=\"all\">\n</beans>\n"), out);
  }

  @Test
  void writesIntoTheFirstMetaInfWithoutWebFacetAndNothingWithTheBoxCleared(@TempDir Path dir) throws Exception {
    Path project = SampleProjects.copy(SAMPLE, dir);
    // The deletions go children first because Files.delete fails on a non-empty directory. This
    // removes the web facet's descriptor and folders, plus the existing META-INF beans.xml so that
    // location is free.
    Files.delete(project.resolve("src/main/webapp/WEB-INF/web.xml"));
    Files.delete(project.resolve("src/main/webapp/WEB-INF"));
    Files.delete(project.resolve("src/main/webapp"));
    Files.delete(project.resolve("src/main/resources/META-INF/beans.xml"));
    // create=off clears the box and nothing is written. This run must come first, or the next
    // run's file would already exist.
    assertEquals(HEADER + "  [ ] Create beans.xml\nwrote nothing\n", Main.run(project, "framework", "create=off"));
    // Without a web facet, the default run writes into META-INF instead.
    assertTrue(Main.run(project, "framework").contains("\nwrote src/main/resources/META-INF/beans.xml:\n<?xml"));
  }
}
