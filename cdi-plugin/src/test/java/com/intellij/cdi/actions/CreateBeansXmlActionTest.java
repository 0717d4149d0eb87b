/*
 * Drives the headless Main with the "new-beans-xml" command on a folder of a sample project and
 * compares its printed report. The report says whether the action is offered there and, if a file
 * is written, its path and full content. A "templates" command checks the registered template
 * group and the module's template.
 */
package com.intellij.cdi.actions;

import com.intellij.cdi.highlighting.SampleProjects;
import com.intellij.headless.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** New → beans.xml from the J2EE template, and the CDI file-template group. */
class CreateBeansXmlActionTest {
  /**
   * A shared sample that only read-only tests use directly; the writing test first copies it into
   * a temp folder.
   */
  private static final Path SAMPLE = Path.of("src/test/resources/samples/beansxml");

  @Test
  void writesBeansXmlFromTheTemplateIntoWebInf(@TempDir Path dir) throws Exception {
    // WEB-INF is the folder where the action is offered. The written beans.xml is version 1.1 with
    // bean-discovery-mode all.
    assertEquals("""
                   New → beans.xml on src/main/webapp/WEB-INF: offered
                   wrote src/main/webapp/WEB-INF/beans.xml:
                   <?xml version="1.0" encoding="UTF-8"?>
                   <beans xmlns="http://xmlns.jcp.org/xml/ns/javaee"
                          xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"
                          xsi:schemaLocation="http://xmlns.jcp.org/xml/ns/javaee http://xmlns.jcp.org/xml/ns/javaee/beans_1_1.xsd"
                          version="1.1" bean-discovery-mode="all">
                   </beans>
                   """, Main.run(SampleProjects.copy(SAMPLE, dir), "new-beans-xml", "src/main/webapp/WEB-INF"));
  }

  @Test
  void notOfferedWhereBeansXmlIsOrOnAPlainSourceFolder() throws Exception {
    // Nothing is written in these cases, so the shared sample is used directly. META-INF already
    // holds a beans.xml, and src/main/java is a plain source folder.
    assertEquals("New → beans.xml on src/main/resources/META-INF: not offered\n", Main.run(SAMPLE, "new-beans-xml", "src/main/resources/META-INF"));
    assertEquals("New → beans.xml on src/main/java: not offered\n", Main.run(SAMPLE, "new-beans-xml", "src/main/java"));
  }

  @Test
  void cdiTemplateGroupAndTheTemplateOfTheModule() throws Exception {
    // Expects the CDI group with its icon and the module's template marked as shipped.
    assertEquals("group: CDI, icon /resources/icons/cdi.png\nmodule beansxml: cdi.beans_1_1.xml (shipped)\n", Main.run(SAMPLE, "templates"));
  }
}
