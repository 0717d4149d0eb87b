/*
 * Runs the beans-window command on the tool-window sample, either as it is or on copies whose
 * beans.xml sets another bean-discovery-mode, and checks which classes the CDI provider lists for
 * each module.
 */
package com.intellij.cdi.toolWindow;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

/** The CDI entry of the Beans tool window, by the module's bean discovery mode. */
class CdiBeansProviderTest {
  private static final String BEANS_XML = "src/main/resources/META-INF/beans.xml";

  /**
   * Builds a one-line beans.xml in the jcp namespace at version 1.1 with the given mode, so "none"
   * gives bean-discovery-mode="none".
   */
  private static String beansXml(String mode) {
    return "<beans xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"1.1\" bean-discovery-mode=\"" + mode + "\"/>\n";
  }

  @Test
  void allModeListsInjectedAndAnnotatedBeans() throws Exception {
    String out = ToolWindowSample.run("beans-window");
    assertTrue(out.startsWith("provider: CDI (CDI beans), status AVAILABLE\nstereotype: bean (Bean)\nmodule toolwindow:\n"), out);
    // With the sample's own beans.xml, Clock is listed too, while the annotated copy below leaves
    // it out.
    assertTrue(out.contains("  Clock | Clock.java | Bean\n  FancyFormatter | FancyFormatter.java | Bean\n"
                            + "  GreetingResource | GreetingResource.java | Bean\n  GreetingService | GreetingService.java | Bean\n"), out);
    assertFalse(out.contains("Counter"), "@Named alone defines no bean:\n" + out);
  }

  @Test
  void annotatedModeLeavesOutClassesWithoutBeanDefiningAnnotationAndNoneListsNothing(@TempDir Path dir) throws Exception {
    String annotated = com.intellij.headless.Main.run(ToolWindowSample.copy(dir.resolve("annotated"), BEANS_XML, beansXml("annotated")), "beans-window");
    assertTrue(annotated.contains("  FancyFormatter | FancyFormatter.java | Bean\n  GreetingResource | GreetingResource.java | Bean\n"
                                  + "  GreetingService | GreetingService.java | Bean\n"), annotated);
    assertFalse(annotated.contains("Clock"), annotated);
    assertFalse(annotated.contains("Counter"), annotated);
    // With mode none, the output ends right after the module header, so no bean row is printed;
    // the module is named after the copy's folder.
    String none = com.intellij.headless.Main.run(ToolWindowSample.copy(dir.resolve("none"), BEANS_XML, beansXml("none")), "beans-window");
    assertTrue(none.endsWith("module none:\n"), none);
  }
}
