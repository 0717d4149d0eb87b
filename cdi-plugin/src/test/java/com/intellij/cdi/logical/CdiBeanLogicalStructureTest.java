/*
 * Checks the logical-structure text the host prints for a class of the tool-window sample, run
 * through ToolWindowSample with the structure command. Each row reads name | presentation,
 * indented under its group header, and a class without a bean model prints one placeholder line.
 */
package com.intellij.cdi.logical;

import com.intellij.cdi.toolWindow.ToolWindowSample;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The logical structure of a bean class: injected beans, injection points, producers. */
class CdiBeanLogicalStructureTest {
  @Test
  void producerClassWithItsInjectsInjectionPointsAndProducers() throws Exception {
    // GreetingService both injects and is injected, so all three groups appear, and both of its
    // producer methods are listed under Produces.
    assertEquals("""
                   GreetingService | GreetingService
                     <Injects>
                       Clock | Clock (demo)
                     <Injected in>
                       GreetingResource.service | GreetingResource.service (GreetingService)
                     <Produces>
                       greeting() | String greeting()
                       banner() | String banner()
                   """, ToolWindowSample.run("structure", "demo.GreetingService"));
  }

  @Test
  void injectedBeansWithoutProducersAndNoModelForAPlainClass() throws Exception {
    assertEquals("""
                   GreetingResource | GreetingResource
                     <Injects>
                       GreetingService | GreetingService (demo)
                       FancyFormatter | FancyFormatter (demo)
                     <Injected in>
                   """, ToolWindowSample.run("structure", "demo.GreetingResource"));
    // For Clock the expected text is the single placeholder line, with no groups at all.
    assertEquals("<no logical model>\n", ToolWindowSample.run("structure", "demo.Clock"));
  }
}
