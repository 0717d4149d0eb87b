/*
 * Drives the host's cdi-view command on the tool-window sample and checks the printed tree, the
 * gear toggles and the final selection. An argument such as named=off turns one gear option off,
 * and a registry key given as key=value decides whether the window is offered at all.
 */
package com.intellij.cdi.toolWindow;

import com.intellij.headless.HeadlessProject;
import com.intellij.openapi.util.registry.Registry;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/** The CDI tool window, its tree and gear toggles, and what it hands on to navigate to. */
class CdiToolWindowTest {
  /**
   * Maps each toggle argument to the title of the tree node it controls;
   * eachToggleRemovesItsNodeOnly runs once per entry.
   */
  private static final Map<String, String> NODES = Map.of("named", "Show Named Beans", "qualifiers", "Show Qualifiers",
                                                          "scope", "Show Scope Types", "deployment", "Show Deployment Types");

  @Test
  void treeOfModuleNodeTypesAnnotationTypesAndBeans() throws Exception {
    String out = ToolWindowSample.run("cdi-view");
    assertTrue(out.startsWith("tool window CDI: offered\n"), out);
    assertTrue(out.contains("\n      Show Named Beans\n        counter  [Counter]\n        greeting  [String]\n"
                            + "        greetingResource  [GreetingResource]\n"), out);
    assertTrue(out.contains("\n        Fancy\n          FancyFormatter  [demo.FancyFormatter]\n          banner()  [demo.GreetingService]\n"), out);
    assertTrue(out.contains("\n      Show Scope Types\n        ApplicationScoped\n          FancyFormatter  [demo.FancyFormatter]\n"
                            + "          GreetingService  [demo.GreetingService]\n        ConversationScoped\n        RequestScoped\n"
                            + "          GreetingResource  [demo.GreetingResource]\n"), out);
    assertFalse(out.contains("  Default\n"), "hidden qualifier shown:\n" + out);
    // The output ends with the selected node and the element it navigates to.
    assertTrue(out.endsWith("selected: counter\nnavigates to: demo.Counter\n"), out);
  }

  @Test
  void eachToggleRemovesItsNodeOnly() throws Exception {
    for (String toggle : NODES.keySet()) {
      String out = ToolWindowSample.run("cdi-view", toggle + "=off");
      assertTrue(out.contains("  [ ] " + NODES.get(toggle) + "\n"), out);
      for (Map.Entry<String, String> node : NODES.entrySet()) {
        // A group line is expected exactly when its toggle is not the one turned off.
        assertEquals(!node.getKey().equals(toggle), out.contains("\n      " + node.getValue() + "\n"), toggle + " off:\n" + out);
      }
    }
  }

  @Test
  void notOfferedWithTheRegistryKeyOffOrWithoutTheCdiApi() throws Exception {
    assertEquals("tool window CDI: not offered\n", ToolWindowSample.run("cdi-view", "javaee.toolwindows.cdi.enabled=false"));
    // Sets the key back to true before the library search, which runs on a project of the sample
    // folder built with an empty list.
    Registry.addKey("javaee.toolwindows.cdi.enabled", "true");
    assertFalse(new CdiLibrarySearcher().isLibraryExists(new HeadlessProject(ToolWindowSample.FOLDER, List.of())));
  }
}
