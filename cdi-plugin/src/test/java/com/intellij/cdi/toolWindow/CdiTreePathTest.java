package com.intellij.cdi.toolWindow;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The path of tree elements that leads to a class or member in the CDI view. */
class CdiTreePathTest {
  @Test
  void pathThroughNamedOrTheScopeOfTheMembersClassAndNoneOutsideEveryNode() throws Exception {
    assertEquals("Project:toolwindow / Module:toolwindow / NAMED / demo.Counter\n", ToolWindowSample.run("tree-path", "demo.Counter"));
    // A member is reached through its class's scope node, and the path ends at the class, not at
    // the method.
    assertEquals("Project:toolwindow / Module:toolwindow / SCOPE / javax.enterprise.context.ApplicationScoped / demo.GreetingService\n",
                 ToolWindowSample.run("tree-path", "demo.GreetingService#greeting"));
    // Clock lies under no node, so it has no path.
    assertEquals("<none>\n", ToolWindowSample.run("tree-path", "demo.Clock"));
  }
}
