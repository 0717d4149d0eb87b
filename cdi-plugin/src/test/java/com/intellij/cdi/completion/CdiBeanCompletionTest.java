/*
 * Runs completion through the headless Main "complete" command, given a file, line and column. An
 * optional fourth argument picks an item by index and applies it, after which the changed lines
 * are printed.
 */
package com.intellij.cdi.completion;

import com.intellij.cdi.highlighting.SampleProjects;
import com.intellij.headless.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class CdiBeanCompletionTest {
  private static final Path SAMPLE = Path.of("src/test/resources/samples/completion");
  /**
   * The Shop source that the first two tests complete in.
   */
  private static final String SHOP = "src/main/java/com/acme/Shop.java";

  @TempDir
  Path folder;

  @Test
  void offersTheBeansNotInjectedYetWithTheirTypesProducersByTheirType() throws Exception {
    // The items are printed as name and type, in alphabetical order.
    assertEquals("connection  Connection\n" +
                 "formalGreeter  FormalGreeter\n" +
                 "model  Model\n" +
                 "resources  Resources\n" +
                 "store  Store\n",
                 Main.run(SAMPLE, "complete", SHOP, "11", "5"));
  }

  @Test
  void choosingANamedBeanWritesItsNameAndAnInjectedFieldWithItsQualifier() throws Exception {
    // Copied first because applying an item edits the file.
    SampleProjects.copy(SAMPLE, folder);
    // Choosing item 0 adds the Named import, adds an injected field carrying the bean's @Named
    // qualifier, and inserts the field name at the caret.
    assertEquals(SHOP + ":5: import javax.inject.Named;\n" +
                 SHOP + ":9:   @Inject @Named(\"formal\") private FormalGreeter formalGreeter;\n" +
                 SHOP + ":17:     formalGreeter\n",
                 Main.run(folder, "complete", SHOP, "15", "12", "0"));
  }

  @Test
  void aClassWithoutCdiAnnotationsGetsNoItems() throws Exception {
    // An empty report means no items at all.
    assertEquals("", Main.run(SAMPLE, "complete", "src/main/java/com/acme/Helper.java", "5", "8"));
  }
}
