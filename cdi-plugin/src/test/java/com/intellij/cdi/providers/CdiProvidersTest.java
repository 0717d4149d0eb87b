/*
 * Checks which elements the host reports as implicitly used, through its unused command, and what
 * its goto command finds for a name prefix. The first test reads the fixed gutter sample; the
 * others write small classes into a fresh temp folder through run, where each name without '/'
 * becomes a com.acme class. Each expected row gives the file under ACME, a position, the element
 * name and the kinds of implicit use found.
 */
package com.intellij.cdi.providers;

import com.intellij.cdi.highlighting.SampleProjects;
import com.intellij.headless.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CdiProvidersTest {
  private static final Path SAMPLE = Path.of("src/test/resources/samples/gutter");
  /**
   * Prefix of every reported path, matching the folder SampleProjects.write uses for class names
   * without '/'.
   */
  private static final String ACME = "src/main/java/com/acme/";

  /**
   * JUnit gives each test method its own folder, so classes written by one test never reach
   * another.
   */
  @TempDir
  Path folder;

  /**
   * Splitting on spaces turns a command such as "goto gree" into separate arguments; classes
   * alternates names and texts as SampleProjects.write expects.
   */
  private String run(String command, String... classes) throws Exception {
    SampleProjects.write(folder, classes);
    return Main.run(folder, command.split(" "));
  }

  @Test
  void observersProducersDisposersBeansAndInjectedMembersAreUsedImplicitly() throws Exception {
    // Rows follow the current positions in the gutter sample files, so editing those files shifts
    // this text. Fields and the setter injected into Shop count as written only, while observer,
    // producer and disposer methods and their parameters count as used, read and written; Checkout
    // is not listed.
    assertEquals(ACME + "EnglishGreeter.java:6: EnglishGreeter implicit usage read write\n" +
                 ACME + "Formal.java:9: Formal implicit write\n" +
                 ACME + "FormalGreeter.java:7: FormalGreeter implicit usage read write\n" +
                 ACME + "OrderListener.java:8: OrderListener implicit usage read write\n" +
                 ACME + "OrderListener.java:9: onOrder implicit usage read write\n" +
                 ACME + "OrderListener.java:9: order implicit usage read write\n" +
                 ACME + "OrderListener.java:12: onOrderAsync implicit usage read write\n" +
                 ACME + "OrderListener.java:12: order implicit usage read write\n" +
                 ACME + "Resources.java:9: Resources implicit usage read write\n" +
                 ACME + "Resources.java:10: limit implicit usage read write\n" +
                 ACME + "Resources.java:13: openConnection implicit usage read write\n" +
                 ACME + "Resources.java:15: closeConnection implicit usage read write\n" +
                 ACME + "Shop.java:10: greeter implicit write\n" +
                 ACME + "Shop.java:11: formalGreeter implicit write\n" +
                 ACME + "Shop.java:12: limit implicit write\n" +
                 ACME + "Shop.java:13: missing implicit write\n" +
                 ACME + "Shop.java:14: orders implicit write\n" +
                 ACME + "Shop.java:17: setConnection implicit write\n",
                 Main.run(SAMPLE, "unused"));
  }

  @Test
  void stereotypedAndQualifiedElementsAreUsedAndPlainClassesAreNot() throws Exception {
    // Job's stereotype marks the class as used and the Fast qualifier marks engine as written,
    // while Lonely, its field thing and the stereotype Action do not appear.
    assertEquals(ACME + "Fast.java:2: Fast implicit write\n" +
                 ACME + "Job.java:2: Job implicit usage read write\n" +
                 ACME + "Job.java:3: engine implicit write\n",
                 run("unused",
                     "Action", "@javax.enterprise.inject.Stereotype @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) public @interface Action {}",
                     "Fast", "@javax.inject.Qualifier @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) public @interface Fast {}",
                     "Job", "@Action public class Job {\n  @Fast Object engine;\n}",
                     "Lonely", "@javax.enterprise.context.ApplicationScoped public class Lonely {\n  Object thing;\n}"));
  }

  @Test
  void namedBeansAreFoundByTheirNameWithAndWithoutValue() throws Exception {
    // formalGreeter comes from @Named without a value and greeter from the explicit value; the
    // last row maps greeter to its class.
    assertEquals("formalGreeter\n" +
                 "greeter\n" +
                 "model\n" +
                 "greeter -> " + ACME + "EnglishGreeter.java:2 com.acme.EnglishGreeter\n",
                 run("goto gree",
                     "EnglishGreeter", "@javax.inject.Named(\"greeter\") public class EnglishGreeter {}",
                     "FormalGreeter", "@javax.inject.Named public class FormalGreeter {}"));
  }
}
