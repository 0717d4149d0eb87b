/*
 * Checks the observer, specialization and stereotype restriction inspections against the shared
 * inspection sample by comparing all reports of each in full. Also checks the total report count
 * of the whole sample.
 */
package com.intellij.cdi.highlighting;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CdiObservesSpecializesAndStereotypeInspectionsTest {
  private static final String SRC = "src/main/java/com/acme/";

  @Test
  void observesInspectionReportsWrongObserverMethods() throws Exception {
    String observes = SRC + "observes/";
    // ObserverInitializer in inject/ is expected here and also by CdiInjectInspection at the same
    // place, because an @Inject method with an @Observes parameter breaks a rule of each
    // inspection. inject/ sorts before observes/, so that entry comes first.
    assertEquals(SRC + "inject/ObserverInitializer.java:8: [CdiObservesInspection] An observer method cannot be annotated @Inject\n" +
                 observes + "Listener.java:11: [CdiObservesInspection] " +
                 "An observer method must have exactly one parameter annotated @Observes or @ObservesAsync\n" +
                 observes + "Listener.java:14: [CdiObservesInspection] An observer method cannot be annotated @Produces\n" +
                 observes + "Listener.java:16: [CdiObservesInspection] An observer method cannot have a parameter annotated @Disposes\n" +
                 observes + "TaskDecorator.java:14: [CdiObservesInspection] A decorator or an interceptor cannot declare an observer method\n",
                 InspectionOutput.linesOf("CdiObservesInspection"));
  }

  @Test
  void specializesInspectionReportsClassesAndMethodsThatSpecializeNoBean() throws Exception {
    String specializes = SRC + "specializes/";
    // Two kinds of faulty specialization are expected: one on a producer method in MockProducer
    // and one on the class Orphan.
    assertEquals(specializes + "MockProducer.java:12: [CdiSpecializesInspection] " +
                 "A specializing method must be a non-static producer method that directly overrides another producer method\n" +
                 specializes + "Orphan.java:5: [CdiSpecializesInspection] " +
                 "A specializing bean class must directly extend the bean class of another managed bean\n",
                 InspectionOutput.linesOf("CdiSpecializesInspection"));
  }

  @Test
  void stereotypeRestrictionsInspectionReportsConflictingScopes() throws Exception {
    String restrictions = SRC + "restrictions/";
    // The first entry is for a stereotype declaring two scopes. The second is for a bean whose
    // stereotypes disagree on the default scope, and its message lists both scopes.
    assertEquals(restrictions + "Bad.java:13: [CdiStereotypeRestrictionsInspection] " +
                 "A stereotype may declare at most one scope, found @ApplicationScoped, @RequestScoped\n" +
                 restrictions + "Conflicting.java:5: [CdiStereotypeRestrictionsInspection] The stereotypes of the bean declare " +
                 "different default scopes (@ApplicationScoped, @RequestScoped): the bean must declare a scope\n",
                 InspectionOutput.linesOf("CdiStereotypeRestrictionsInspection"));
  }

  @Test
  void theSampleGetsOneProblemPerBrokenRuleAndNoOther() throws Exception {
    // The last entry of the sample output holds the total. 61 must equal every report the sample
    // yields, so adding or removing a broken rule in the sample means changing this number. The
    // full output serves as the failure message.
    assertTrue(InspectionOutput.get().endsWith("\n61 problems\n"), InspectionOutput.get());
  }
}
