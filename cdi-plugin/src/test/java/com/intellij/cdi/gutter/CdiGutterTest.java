/*
 * Checks the editor gutter markers through the headless Main "gutter" command. Each marker prints
 * as path:line, the provider in brackets and the tooltip, followed by "  -> " target lines or an
 * "(empty: …)" note. A shared sample is run once for the read-only tests. Other tests write small
 * class sets into a temp folder with GutterOutput.gutter. markersOf keeps only one provider's
 * markers. The marker helpers build expected blocks in the same format, so each assertion compares
 * the whole text of one provider.
 */
package com.intellij.cdi.gutter;

import com.intellij.headless.Main;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static com.intellij.cdi.gutter.GutterOutput.SAMPLE;
import static com.intellij.cdi.gutter.GutterOutput.gutter;
import static com.intellij.cdi.gutter.GutterOutput.markersOf;
import static org.junit.jupiter.api.Assertions.assertEquals;

class CdiGutterTest {
  /**
   * A format template for a runtime-retained qualifier annotation; %s is its name.
   */
  private static final String QUALIFIER =
    "@javax.inject.Qualifier @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) public @interface %s {}";
  /**
   * The path prefix of every sample file in the output.
   */
  private static final String ACME = "src/main/java/com/acme/";

  /**
   * The sample's gutter output, produced once before all tests and shared by those that only read
   * it.
   */
  private static String ourSample;

  @TempDir
  Path folder;

  @BeforeAll
  static void runSample() throws Exception {
    ourSample = Main.run(SAMPLE, "gutter");
  }

  private static String injections() {
    return markersOf(ourSample, "CdiInjectionsClassAnnotator");
  }

  @Test
  void injectionPointsLeadToTheirBeansOrToNothing() {
    // The injection markers are split at the first Shop.java:10 entry, with points from there on
    // and bean markers before it. This relies on the output's path order.
    String beans = injections().substring(injections().indexOf(ACME + "Shop.java:10: "));
    // Injection points resolve to class beans, to a producer field (Resources.limit) or to a
    // producer method. Two points resolve to nothing and show the empty note.
    assertEquals(ACME + "Shop.java:10: [CdiInjectionsClassAnnotator] Navigate to the injected beans\n" +
                 "  -> " + ACME + "EnglishGreeter.java:5 com.acme.EnglishGreeter\n" +
                 ACME + "Shop.java:11: [CdiInjectionsClassAnnotator] Navigate to the injected beans\n" +
                 "  -> " + ACME + "FormalGreeter.java:5 com.acme.FormalGreeter\n" +
                 ACME + "Shop.java:12: [CdiInjectionsClassAnnotator] Navigate to the injected beans\n" +
                 "  -> " + ACME + "Resources.java:10 Resources.limit\n" +
                 ACME + "Shop.java:13: [CdiInjectionsClassAnnotator] Navigate to the injected beans\n" +
                 "  (empty: No injected beans found)\n" +
                 ACME + "Shop.java:14: [CdiInjectionsClassAnnotator] Navigate to the injected beans\n" +
                 "  (empty: No injected beans found)\n" +
                 ACME + "Shop.java:17: [CdiInjectionsClassAnnotator] Navigate to the injected beans\n" +
                 "  -> " + ACME + "Resources.java:12 Resources.openConnection\n",
                 beans);
  }

  @Test
  void beansAndProducersLeadToTheirInjectionPoints() {
    // Each bean or producer marker leads back to the injection points it satisfies, including a
    // setter's parameter.
    assertEquals(ACME + "EnglishGreeter.java:6: [CdiInjectionsClassAnnotator] Navigate to the injection points\n" +
                 "  -> " + ACME + "Shop.java:10 Shop.greeter\n" +
                 ACME + "FormalGreeter.java:7: [CdiInjectionsClassAnnotator] Navigate to the injection points\n" +
                 "  -> " + ACME + "Shop.java:11 Shop.formalGreeter\n" +
                 ACME + "Resources.java:13: [CdiInjectionsClassAnnotator] Navigate to the injection points\n" +
                 "  -> " + ACME + "Shop.java:17 Shop.setConnection(connection)\n",
                 injections().substring(0, injections().indexOf(ACME + "Shop.java:10: ")));
  }

  @Test
  void dumbModeMarksByAnnotationNamesWithoutTargets() throws Exception {
    // The "dumb" argument places markers by annotation names alone, with no target lines. It also
    // marks places the full run does not, such as Checkout.java.
    assertEquals(ACME + "Checkout.java:6: [CdiInjectionsClassAnnotator] Navigate to the injection points\n" +
                 ACME + "Checkout.java:7: [CdiInjectionsClassAnnotator] Navigate to the injected beans\n" +
                 ACME + "EnglishGreeter.java:6: [CdiInjectionsClassAnnotator] Navigate to the injection points\n" +
                 ACME + "FormalGreeter.java:7: [CdiInjectionsClassAnnotator] Navigate to the injection points\n" +
                 ACME + "OrderListener.java:8: [CdiInjectionsClassAnnotator] Navigate to the injection points\n" +
                 ACME + "Resources.java:9: [CdiInjectionsClassAnnotator] Navigate to the injection points\n" +
                 ACME + "Shop.java:9: [CdiInjectionsClassAnnotator] Navigate to the injection points\n" +
                 ACME + "Shop.java:10: [CdiInjectionsClassAnnotator] Navigate to the injected beans\n" +
                 ACME + "Shop.java:11: [CdiInjectionsClassAnnotator] Navigate to the injected beans\n" +
                 ACME + "Shop.java:12: [CdiInjectionsClassAnnotator] Navigate to the injected beans\n" +
                 ACME + "Shop.java:13: [CdiInjectionsClassAnnotator] Navigate to the injected beans\n" +
                 ACME + "Shop.java:14: [CdiInjectionsClassAnnotator] Navigate to the injected beans\n",
                 Main.run(SAMPLE, "gutter", "dumb"));
  }

  @Test
  void eventsLeadToObserversAndObserversToFireCalls() {
    // Observers lead to the fire calls that reach them, with the synchronous fire and fireAsync
    // matched separately. An Event field and each fire call lead to their observers.
    assertEquals(ACME + "OrderListener.java:9: [CdiEventsModelClassAnnotator] Navigate to the event firing\n" +
                 "  -> " + ACME + "Shop.java:21 orders.fire(new Order())\n" +
                 ACME + "OrderListener.java:12: [CdiEventsModelClassAnnotator] Navigate to the event firing\n" +
                 "  -> " + ACME + "Shop.java:22 orders.fireAsync(new Order())\n" +
                 ACME + "Shop.java:14: [CdiEventsModelClassAnnotator] Navigate to the observer methods\n" +
                 "  -> " + ACME + "OrderListener.java:9 OrderListener.onOrder(order)\n" +
                 "  -> " + ACME + "OrderListener.java:12 OrderListener.onOrderAsync(order)\n" +
                 ACME + "Shop.java:21: [CdiEventsModelClassAnnotator] Navigate to the observer methods\n" +
                 "  -> " + ACME + "OrderListener.java:9 OrderListener.onOrder(order)\n" +
                 ACME + "Shop.java:22: [CdiEventsModelClassAnnotator] Navigate to the observer methods\n" +
                 "  -> " + ACME + "OrderListener.java:12 OrderListener.onOrderAsync(order)\n",
                 markersOf(ourSample, "CdiEventsModelClassAnnotator"));
  }

  @Test
  void disposersLeadToTheirProducers() {
    // A disposer method leads to the producer method whose product it disposes.
    assertEquals(ACME + "Resources.java:15: [CdiDisposerMethodsClassAnnotator] Navigate to the producers\n" +
                 "  -> " + ACME + "Resources.java:12 Resources.openConnection\n",
                 markersOf(ourSample, "CdiDisposerMethodsClassAnnotator"));
  }

  /**
   * Builds one expected marker block. A target starting with "(" is an empty note, indented as is;
   * any other target gets "  -> " and the ACME prefix. For example, marker("A.java:2", "P", "T",
   * "B.java:3 x") gives "…/acme/A.java:2: [P] T" and "  -> …/acme/B.java:3 x".
   */
  private static String marker(String place, String provider, String tooltip, String... targets) {
    StringBuilder result = new StringBuilder(ACME + place + ": [" + provider + "] " + tooltip + "\n");
    for (String target : targets) result.append(target.startsWith("(") ? "  " + target : "  -> " + ACME + target).append('\n');
    return result.toString();
  }

  private static String injected(String place, String... beans) {
    return marker(place, "CdiInjectionsClassAnnotator", "Navigate to the injected beans", beans);
  }

  private static String injectionPoints(String place, String... points) {
    return marker(place, "CdiInjectionsClassAnnotator", "Navigate to the injection points", points);
  }

  @Test
  void beansAddedByAnExtensionLeadToTheirInjectionPointsAndBack() throws Exception {
    // A bean added by an extension through AfterBeanDiscovery.addBean counts as a Foo bean. Its
    // marker sits on the addBean call and links to Client.foo and back.
    assertEquals(injected("Client.java:2", "MyExt.java:5 abd.addBean()") +
                 injectionPoints("MyExt.java:5", "Client.java:2 Client.foo"),
                 markersOf(gutter(folder,
                                  "Foo", "public interface Foo {}",
                                  "Client", "public class Client { @javax.inject.Inject Foo foo; }",
                                  "MyExt", "import javax.enterprise.inject.spi.*;\npublic class MyExt implements Extension {\n" +
                                           "  void abd(@javax.enterprise.event.Observes AfterBeanDiscovery abd) {\n" +
                                           "    abd.addBean().types(Foo.class).createWith(c -> new Foo() {});\n" +
                                           "  }\n" +
                                           "}"),
                           "CdiInjectionsClassAnnotator"));
  }

  @Test
  void qualifiersOfBeanAndInjectionPointMustMatch() throws Exception {
    // The qualified point matches only the qualified producer, and the plain point only the plain
    // one; neither crosses.
    assertEquals(injectionPoints("Factory.java:4", "Garage.java:4 Garage.fast") +
                 injectionPoints("Factory.java:5", "Garage.java:5 Garage.plain") +
                 injected("Garage.java:4", "Factory.java:4 Factory.fast") +
                 injected("Garage.java:5", "Factory.java:5 Factory.plain"),
                 gutter(folder,
                        "Fast", QUALIFIER.formatted("Fast"),
                        "Engine", "public interface Engine {}",
                        "Garage", "import javax.inject.Inject;\npublic class Garage {\n" +
                                  "  @Inject @Fast Engine fast;\n" +
                                  "  @Inject Engine plain;\n" +
                                  "}",
                        "Factory", "import javax.enterprise.inject.Produces;\npublic class Factory {\n" +
                                   "  @Produces @Fast Engine fast() { return null; }\n" +
                                   "  @Produces Engine plain() { return null; }\n" +
                                   "}"));
  }

  @Test
  void observersMatchTheEventTypeAndTheInjectedEventsQualifiers() throws Exception {
    String events = "CdiEventsModelClassAnnotator";
    // Set-up with a qualified Event<Order> field, an Event<BigOrder> field, a plain Event<Order>
    // parameter fired in sell, and four observers of Order, @Fast Order, BigOrder and String.
    String output = gutter(folder,
                           "Fast", QUALIFIER.formatted("Fast"),
                           "Order", "public class Order {}",
                           "BigOrder", "public class BigOrder extends Order {}",
                           "Shop", "import javax.inject.Inject; import javax.enterprise.event.Event;\npublic class Shop {\n" +
                                   "  @Inject @Fast Event<Order> fast;\n" +
                                   "  @Inject Event<BigOrder> big;\n" +
                                   "  void sell(Event<Order> any) { any.fire(new Order()); }\n" +
                                   "}",
                           "Listener", "import javax.enterprise.event.*;\npublic class Listener {\n" +
                                       "  void fast(@Observes @Fast Order order) {}\n" +
                                       "  void all(@Observes Order order) {}\n" +
                                       "  void big(@Observes BigOrder order) {}\n" +
                                       "  void text(@Observes String text) {}\n" +
                                       "}");
    String fires = "Navigate to the event firing", observers = "Navigate to the observer methods";
    // The unqualified fire in sell reaches the Order and @Fast Order observers but not big, since
    // an Order is not a BigOrder. The @Fast field reaches only the @Fast observer. Event<BigOrder>
    // reaches both the Order and BigOrder observers. The big and text observers find no firing.
    assertEquals(marker("Listener.java:4", events, fires, "Shop.java:6 any.fire(new Order())") +
                 marker("Listener.java:5", events, fires, "Shop.java:6 any.fire(new Order())") +
                 marker("Listener.java:6", events, fires) +
                 marker("Listener.java:7", events, fires) +
                 marker("Shop.java:4", events, observers, "Listener.java:4 Listener.fast(order)") +
                 marker("Shop.java:5", events, observers, "Listener.java:5 Listener.all(order)", "Listener.java:6 Listener.big(order)") +
                 marker("Shop.java:6", events, observers, "Listener.java:4 Listener.fast(order)", "Listener.java:5 Listener.all(order)"),
                 markersOf(output, events));
  }

  @Test
  void discoveryModeAllMarksEveryClassThatIsInjectedAndAnnotatedEachAnnotatedClass() throws Exception {
    // Two engines, one plain and one with a scope annotation; Unused is scoped but never injected.
    String[] files = {"Engine", "public interface Engine {}",
      "PlainEngine", "public class PlainEngine implements Engine {}",
      "ScopedEngine", "@javax.enterprise.context.Dependent public class ScopedEngine implements Engine {}",
      "Unused", "@javax.enterprise.context.Dependent public class Unused {}",
      "Garage", "public class Garage { @javax.inject.Inject Engine engine; }"};
    // In the default discovery mode both engines are beans, and Unused gets no marker.
    assertEquals(injected("Garage.java:2", "PlainEngine.java:2 com.acme.PlainEngine", "ScopedEngine.java:2 com.acme.ScopedEngine") +
                 injectionPoints("PlainEngine.java:2", "Garage.java:2 Garage.engine") +
                 injectionPoints("ScopedEngine.java:2", "Garage.java:2 Garage.engine"),
                 gutter(folder, files));
    // The second call reuses the classes of the first and adds a beans.xml set to annotated.
    // PlainEngine then stops being a bean, and Unused shows an empty injection-points marker.
    assertEquals(injected("Garage.java:2", "ScopedEngine.java:2 com.acme.ScopedEngine") +
                 injectionPoints("ScopedEngine.java:2", "Garage.java:2 Garage.engine") +
                 injectionPoints("Unused.java:2", "(empty: No injection points found)"),
                 gutter(folder, "src/main/resources/META-INF/beans.xml", "<beans bean-discovery-mode=\"annotated\"/>"));
  }
}
