/*
 * Runs the host's beans-xml command on the beansxml sample, or on copies of it with a rewritten
 * beans.xml, and checks the printed text. The output starts with the model of each beans.xml,
 * where every attribute or class entry is followed by what it resolves to. It ends with one block
 * per XML file naming the schema chosen by its namespace.
 */
package com.intellij.cdi.model;

import com.intellij.cdi.highlighting.SampleProjects;
import com.intellij.headless.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The beans.xml models of a module, and the schema of a beans.xml by its namespace. */
class CdiBeansXmlModelTest {
  /**
   * Read in place and never written; tests that need another beans.xml first copy the sample with
   * SampleProjects.copy.
   */
  static final Path SAMPLE = Path.of("src/test/resources/samples/beansxml");
  private static final String BEANS_XML = "src/main/resources/META-INF/beans.xml";

  @Test
  void modelOfTheModulesBeansXmlWithItsValues() throws Exception {
    String out = Main.run(SAMPLE, "beans-xml");
    // Only the prefix is checked; a class that cannot be resolved prints <unresolved>, and a
    // wildcard exclude such as demo.legacy.* resolves to the package, not to a class.
    assertTrue(out.startsWith("""
                                module beansxml: 1 beans.xml model(s)
                                model of src/main/resources/META-INF/beans.xml:
                                  <alternatives>
                                    <class>demo.MockClock → class demo.MockClock
                                  bean-discovery-mode="annotated" → ANNOTATED
                                  <decorators>
                                    <class>demo.Missing → <unresolved>
                                  <interceptors>
                                    <class>demo.Timing → class demo.Timing
                                  <scan>
                                    <exclude>
                                      name="demo.legacy.*" → package demo.legacy
                                    <exclude>
                                      name="demo.Clock" → class demo.Clock
                                  version="1.1" → 1.1
                                """), out);
  }

  @Test
  void schemaOfTheJcpNamespaceAndNoneForAFileThatIsNoBeansXml() throws Exception {
    String out = Main.run(SAMPLE, "beans-xml");
    // web.xml also gets a block, reported as not a beans.xml and with no schema provider, so this
    // suffix covers every XML file the command reports.
    assertTrue(out.endsWith("""
                              file src/main/resources/META-INF/beans.xml: beans.xml
                                namespace http://xmlns.jcp.org/xml/ns/javaee: schema beans_1_1.xsd, valid
                              file src/main/webapp/WEB-INF/web.xml: not a beans.xml
                                schema provider not available
                              """), out);
  }

  @Test
  void schemaOfTheSunNamespaceAndNoneForAnotherOne(@TempDir Path dir) throws Exception {
    Path sun = SampleProjects.copy(SAMPLE, dir.resolve("sun"));
    // Each copy gets its own subfolder of the temp dir and only its beans.xml is replaced; the sun
    // namespace should map to the 1.0 schema and the jakarta one to none.
    Files.writeString(sun.resolve(BEANS_XML), "<beans xmlns=\"http://java.sun.com/xml/ns/javaee\"><alternatives/></beans>");
    assertTrue(Main.run(sun, "beans-xml").contains("  namespace http://java.sun.com/xml/ns/javaee: schema beans_1_0.xsd, valid\n"));
    Path jakarta = SampleProjects.copy(SAMPLE, dir.resolve("jakarta"));
    Files.writeString(jakarta.resolve(BEANS_XML), "<beans xmlns=\"https://jakarta.ee/xml/ns/jakartaee\" version=\"3.0\"/>");
    assertTrue(Main.run(jakarta, "beans-xml").contains("  namespace https://jakarta.ee/xml/ns/jakartaee: no schema\n"));
  }
}
