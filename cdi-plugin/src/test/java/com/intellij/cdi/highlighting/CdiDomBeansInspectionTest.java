/*
 * Checks the beans.xml inspection against the inspection sample. Then applies one of its quick
 * fixes to a copy of that sample in a temporary folder and reads back the edited class.
 */
package com.intellij.cdi.highlighting;

import com.intellij.headless.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CdiDomBeansInspectionTest {
  /**
   * Sample read in place by the first test. The fix test copies it first, so the change it writes
   * never reaches this folder.
   */
  private static final Path SAMPLE = Path.of("src/test/resources/samples/inspections");

  @TempDir
  Path folder;

  @Test
  void reportsTheClassesOfBeansXmlThatAreMissingOrLackTheirAnnotation() throws Exception {
    String beansXml = "src/main/resources/META-INF/beans.xml:";
    // A report that offers a quick fix is followed by an indented "fix N:" entry, where N is the
    // index the fix command takes. The seventh line of beans.xml carries two reports, one vetoed
    // and one missing @Alternative.
    assertEquals(beansXml + "5: [CdiDomBeansInspection] Cannot resolve symbol 'com.acme.dom.MissingClock'\n" +
                 beansXml + "6: [CdiDomBeansInspection] The class must be Alternative\n" +
                 "  fix 0: Add @Alternative annotation\n" +
                 beansXml + "7: [CdiDomBeansInspection] An alternative bean should not be vetoed\n" +
                 beansXml + "7: [CdiDomBeansInspection] The class must be Alternative\n" +
                 "  fix 0: Add @Alternative annotation\n" +
                 beansXml + "9: [CdiDomBeansInspection] The class must be @Alternative stereotype annotation\n" +
                 beansXml + "12: [CdiDomBeansInspection] Duplicated alternative class\n" +
                 beansXml + "13: [CdiDomBeansInspection] Duplicated alternative class\n" +
                 beansXml + "14: [CdiDomBeansInspection] Duplicated alternative stereotype\n" +
                 beansXml + "15: [CdiDomBeansInspection] Duplicated alternative stereotype\n" +
                 beansXml + "18: [CdiDomBeansInspection] The class must be Decorator\n" +
                 "  fix 0: Add @Decorator annotation\n" +
                 beansXml + "21: [CdiDomBeansInspection] The class must be Interceptor\n" +
                 "  fix 0: Add @Interceptor annotation\n",
                 InspectionOutput.linesOf("CdiDomBeansInspection"));
  }

  @Test
  void quickFixAddsTheAnnotationToTheClass() throws Exception {
    // Copying first keeps the edit inside the JUnit temporary folder, which is fresh for each
    // test.
    SampleProjects.copy(SAMPLE, folder);
    // The arguments pick beans.xml, its eighteenth line and fix 0, which is the "Add @Decorator
    // annotation" fix listed for that line in the test above. The output shows that the fix writes
    // the Java class, not beans.xml.
    assertEquals("applied: Add @Decorator annotation\n" +
                 "wrote src/main/java/com/acme/dom/PlainDecorator.java\n",
                 Main.run(folder, "fix", "src/main/resources/META-INF/beans.xml", "18", "0"));
    // The class gains the fully qualified annotation on its own line, above the declaration.
    assertEquals("package com.acme.dom;\n\n@javax.decorator.Decorator\npublic class PlainDecorator {\n}\n",
                 Files.readString(folder.resolve("src/main/java/com/acme/dom/PlainDecorator.java")));
  }
}
