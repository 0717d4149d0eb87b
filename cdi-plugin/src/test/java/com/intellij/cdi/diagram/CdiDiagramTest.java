/*
 * Checks the CDI dependencies diagram through the headless Main "diagram" and "diagram-edge"
 * commands. A diagram report gives the title with category switches, then nodes with header colour
 * and the id each is saved as, then edges by type with label, line style, start arrow and colour.
 * Each category can be turned off by an extra "Name=off" argument. diagram-edge takes a root, a
 * source, a target and a kind index. It lists the offered kinds, writes the chosen member into a
 * source file and prints the new edge. Tests that write copy the shared sample or build classes in
 * a temp folder.
 */
package com.intellij.cdi.diagram;

import com.intellij.cdi.highlighting.SampleProjects;
import com.intellij.headless.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CdiDiagramTest {
  /**
   * A read-only sample; tests that write copy it into the temp folder.
   */
  private static final Path SHOP = Path.of("src/test/resources/samples/shop");

  @TempDir
  Path folder;

  @Test
  void diagramOfABeanWithInjectionsAndProducers() throws Exception {
    // With all categories on, the diagram holds the bean, what it injects, and the producer's
    // factory with its products: 7 nodes and 6 edges. Every node's saved id restores the same
    // node. The Event injection is DASHED while the other injections are SOLID.
    assertEquals("""
                   CDI dependencies of shop.CheckoutBean, categories: Injection Points=on Producers=on Decorators=on
                   7 nodes
                     node CardPaymentService: shop.CardPaymentService, header default, saved as shop.CardPaymentService (restores the same)
                     node CheckoutBean: shop.CheckoutBean, header default, saved as shop.CheckoutBean (restores the same)
                     node Event: javax.enterprise.event.Event, header default, saved as javax.enterprise.event.Event (restores the same)
                     node Greeting: shop.Greeting, header default, saved as shop.Greeting (restores the same)
                     node GreetingFactory: shop.GreetingFactory, header default, saved as shop.GreetingFactory (restores the same)
                     node PremiumPaymentService: shop.PremiumPaymentService, header default, saved as shop.PremiumPaymentService (restores the same)
                     node Title: shop.Title, header default, saved as shop.Title (restores the same)
                   6 edges
                     INJECTED CardPaymentService -> CheckoutBean, label "", SOLID, start arrow STANDARD, colour default
                     INJECTED Event -> CheckoutBean, label "", DASHED, start arrow STANDARD, colour default
                     INJECTED Greeting -> CheckoutBean, label "", SOLID, start arrow STANDARD, colour default
                     INJECTED PremiumPaymentService -> CheckoutBean, label "@Premium", SOLID, start arrow STANDARD, colour default
                     PRODUCES GreetingFactory -> Greeting, label "", DASHED, start arrow DELTA, colour dark blue
                     PRODUCES GreetingFactory -> Title, label "@Premium", DASHED, start arrow DELTA, colour dark blue
                   """, Main.run(SHOP, "diagram", "shop.CheckoutBean"));
  }

  @Test
  void categoriesSwitchedOff() throws Exception {
    // Producers=off drops GreetingFactory, Title and both PRODUCES edges, so 7 nodes become 5 and
    // 6 edges become 4. The root given by its short name resolves to shop.CheckoutBean.
    assertEquals("""
                   CDI dependencies of CheckoutBean, categories: Injection Points=on Producers=off Decorators=on
                   5 nodes
                     node CardPaymentService: shop.CardPaymentService, header default, saved as shop.CardPaymentService (restores the same)
                     node CheckoutBean: shop.CheckoutBean, header default, saved as shop.CheckoutBean (restores the same)
                     node Event: javax.enterprise.event.Event, header default, saved as javax.enterprise.event.Event (restores the same)
                     node Greeting: shop.Greeting, header default, saved as shop.Greeting (restores the same)
                     node PremiumPaymentService: shop.PremiumPaymentService, header default, saved as shop.PremiumPaymentService (restores the same)
                   4 edges
                     INJECTED CardPaymentService -> CheckoutBean, label "", SOLID, start arrow STANDARD, colour default
                     INJECTED Event -> CheckoutBean, label "", DASHED, start arrow STANDARD, colour default
                     INJECTED Greeting -> CheckoutBean, label "", SOLID, start arrow STANDARD, colour default
                     INJECTED PremiumPaymentService -> CheckoutBean, label "@Premium", SOLID, start arrow STANDARD, colour default
                   """, Main.run(SHOP, "diagram", "CheckoutBean", "Producers=off"));
    // With injection points off, the producer category alone adds nothing reachable from
    // CheckoutBean, leaving only the root.
    assertEquals("""
                   CDI dependencies of CheckoutBean, categories: Injection Points=off Producers=on Decorators=on
                   1 nodes
                     node CheckoutBean: shop.CheckoutBean, header default, saved as shop.CheckoutBean (restores the same)
                   0 edges
                   """, Main.run(SHOP, "diagram", "CheckoutBean", "InjectionPoints=off"));
    // A decorator Audit of Log with an @Any delegate, and one Log implementation.
    SampleProjects.write(folder, "Log", "public interface Log {}",
                                 "FileLog", "public class FileLog implements Log {}",
                                 "Audit", "@javax.decorator.Decorator public abstract class Audit implements Log {\n" +
                                          "  @javax.inject.Inject @javax.decorator.Delegate @javax.enterprise.inject.Any Log delegate;\n}");
    // The decorator node gets a light gray header, and its delegate edge is DOTTED with the @Any
    // label.
    assertEquals("""
                   2 nodes
                     node Audit: com.acme.Audit, header light gray, saved as com.acme.Audit (restores the same)
                     node FileLog: com.acme.FileLog, header default, saved as com.acme.FileLog (restores the same)
                   1 edges
                     INJECTED FileLog -> Audit, label "@Any", DOTTED, start arrow STANDARD, colour default
                   """, withoutTitle(Main.run(folder, "diagram", "FileLog")));
    // Decorators=off removes both the decorator node and its edge.
    assertEquals("""
                   1 nodes
                     node FileLog: com.acme.FileLog, header default, saved as com.acme.FileLog (restores the same)
                   0 edges
                   """, withoutTitle(Main.run(folder, "diagram", "FileLog", "Decorators=off")));
  }

  @Test
  void aQualifiedInjectionPointDoesNotReachAnUnqualifiedBean() throws Exception {
    // Only the injection point carries the Fast qualifier; DiskStore has none.
    SampleProjects.write(folder, "Store", "public interface Store {}",
                                 "Fast", "@javax.inject.Qualifier @java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME) public @interface Fast {}",
                                 "DiskStore", "public class DiskStore implements Store {}",
                                 "Shop", "public class Shop { @javax.inject.Inject @Fast Store store; }");
    // From DiskStore there is no edge to Shop, because the qualifier does not match.
    assertEquals("""
                   1 nodes
                     node DiskStore: com.acme.DiskStore, header default, saved as com.acme.DiskStore (restores the same)
                   0 edges
                   """, withoutTitle(Main.run(folder, "diagram", "DiskStore")));
    // From Shop, the injected type Store itself is the node, drawn DASHED with the @Fast label.
    assertEquals("""
                   2 nodes
                     node Shop: com.acme.Shop, header default, saved as com.acme.Shop (restores the same)
                     node Store: com.acme.Store, header default, saved as com.acme.Store (restores the same)
                   1 edges
                     INJECTED Store -> Shop, label "@Fast", DASHED, start arrow STANDARD, colour default
                   """, withoutTitle(Main.run(folder, "diagram", "Shop")));
  }

  @Test
  void genericProductsAreProducerNodesSavedByMember() throws Exception {
    // Two generic producers in one class, a field and a method.
    SampleProjects.write(folder, "Box", "public class Box<T> {}",
                                 "Factory", "public class Factory {\n" +
                                            "  @javax.enterprise.inject.Produces Box<Factory> box = new Box<>();\n" +
                                            "  @javax.enterprise.inject.Produces Box<String> names() { return new Box<>(); }\n}");
    // Each producer member is its own node, labelled with the owner class and saved as
    // class=…#field=… or #method=…. All three share the short name Factory, so both edges read
    // Factory -> Factory.
    assertEquals("""
                   3 nodes
                     node Factory: Factory.box, header default, saved as class=com.acme.Factory#field=box (restores the same)
                     node Factory: Factory.names(), header default, saved as class=com.acme.Factory#method=names (restores the same)
                     node Factory: com.acme.Factory, header default, saved as com.acme.Factory (restores the same)
                   2 edges
                     PRODUCES Factory -> Factory, label "", DASHED, start arrow DELTA, colour dark blue
                     PRODUCES Factory -> Factory, label "", DASHED, start arrow DELTA, colour dark blue
                   """, withoutTitle(Main.run(folder, "diagram", "Factory")));
  }

  @Test
  void drawingAnEdgeWritesTheChosenMember() throws Exception {
    // Copied into a subfolder because diagram-edge edits sources.
    Path shop = SampleProjects.copy(SHOP, folder.resolve("shop"));
    // Between two project classes all four kinds are offered. Kind 0 writes a private @Inject
    // field whose name is the type decapitalized, e.g. CardPaymentService gives
    // cardPaymentService.
    assertEquals("""
                   kind 0: Inject field
                   kind 1: Inject setter method
                   kind 2: Produce field
                   kind 3: Produce method
                   wrote src/main/java/shop/GreetingFactory.java
                   +   @javax.inject.Inject
                   +   private shop.CardPaymentService cardPaymentService;
                   new edge INJECTED CardPaymentService -> GreetingFactory, label "", SOLID, start arrow STANDARD, colour default
                   """, Main.run(shop, "diagram-edge", "CheckoutBean", "CardPaymentService", "GreetingFactory", "0"));
    // A fresh diagram run shows the new edge, so the written source is what gets read back.
    assertTrue(Main.run(shop, "diagram", "GreetingFactory").contains("INJECTED CardPaymentService -> GreetingFactory"));
    // Kind 3 writes a producer method into the source class Title that returns the target type,
    // named "create" plus the type name, with a null body.
    assertEquals("""
                   kind 0: Inject field
                   kind 1: Inject setter method
                   kind 2: Produce field
                   kind 3: Produce method
                   wrote src/main/java/shop/Title.java
                   +   @javax.enterprise.inject.Produces
                   +   public shop.Greeting createGreeting() {return null;}
                   new edge PRODUCES Title -> Greeting, label "", DASHED, start arrow DELTA, colour dark blue
                   """, Main.run(shop, "diagram-edge", "CheckoutBean", "Title", "Greeting", "3"));
  }

  @Test
  void kindsOfferedBetweenALibraryAndAProjectClass() throws Exception {
    Path shop = SampleProjects.copy(SHOP, folder.resolve("shop"));
    // For this pair no kinds are offered, so nothing is written and no edge is added.
    assertEquals("no kinds offered\nno new edge\n", Main.run(shop, "diagram-edge", "CheckoutBean", "Event", "CheckoutBean", "0"));
    // Toward a library type as source, only the two inject kinds are offered. Kind 1 writes a
    // setter into the target.
    assertEquals("""
                   kind 0: Inject field
                   kind 1: Inject setter method
                   wrote src/main/java/shop/Greeting.java
                   +   @javax.inject.Inject
                   +   public void setEvent(javax.enterprise.event.Event event) {
                   +   }
                   new edge INJECTED Event -> Greeting, label "", DASHED, start arrow STANDARD, colour default
                   """, Main.run(shop, "diagram-edge", "CheckoutBean", "Event", "Greeting", "1"));
    // With a library type as target, only the produce kinds are offered, and the producer field
    // goes into the source class.
    assertEquals("""
                   kind 0: Produce field
                   kind 1: Produce method
                   wrote src/main/java/shop/CheckoutBean.java
                   +   @javax.enterprise.inject.Produces
                   +   private javax.enterprise.event.Event event;
                   new edge PRODUCES CheckoutBean -> Event, label "", DASHED, start arrow DELTA, colour dark blue
                   """, Main.run(shop, "diagram-edge", "CheckoutBean", "CheckoutBean", "Event", "0"));
  }

  @Test
  void generatedNamesAvoidExistingOnes() throws Exception {
    // Watch already has a field named clock and a method named createClock.
    SampleProjects.write(folder, "Strap", "public class Strap {}",
                                 "Clock", "public class Clock { @javax.inject.Inject Strap strap; }",
                                 "Watch", "public class Watch { String clock; Clock createClock() { return null; } @javax.inject.Inject Strap strap; }");
    // The generated field name clashes with the existing clock, so 1 is appended, giving clock1.
    assertTrue(Main.run(folder, "diagram-edge", "Watch", "Clock", "Watch", "0").contains("+   private com.acme.Clock clock1;\n"));
    // Likewise the producer method becomes createClock1.
    assertTrue(Main.run(folder, "diagram-edge", "Watch", "Watch", "Clock", "3").contains("+   public com.acme.Clock createClock1() {return null;}\n"));
  }

  /**
   * Drops everything up to and including the first newline, i.e. the title line. Without any
   * newline, indexOf gives -1, +1 is 0, and the whole string is returned.
   */
  private static String withoutTitle(String output) {
    return output.substring(output.indexOf('\n') + 1);
  }
}
