/*
 * Runs the host's beans command on the shop sample and checks the printed list panel and its right
 * side. Arguments set the toggles beans, producers, injectionPoints and graph, and select names
 * the row whose details follow. Each run prints the toggle states, the rows and an item count, and
 * for a selection either its injection points, its documentation or a diagram.
 */
package com.intellij.cdi.view;

import com.intellij.headless.Main;
import org.junit.jupiter.api.Test;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CdiBeansRecursivePanelTest {
  private static final Path SHOP = Path.of("src/test/resources/samples/shop");
  /**
   * The full list with every toggle on: producer methods as class->method:type, producer fields as
   * name:type, then beans, with qualifiers appended; CheckoutBean carries a trailing >.
   */
  private static final String ALL = """
                                      GreetingFactory->createGreeting:Greeting
                                      premiumTitle:Title @Premium
                                      CardPaymentService
                                      CheckoutBean  >
                                      GreetingFactory
                                      PremiumPaymentService @Premium
                                    """;

  @Test
  void beansOfTheModuleAndTheInjectionPointsOfTheSelectedOne() throws Exception {
    // With injection points on, selecting CheckoutBean lists its four injection points, each as
    // name:type plus any qualifier.
    assertEquals("toggles: Show Beans=on Show Producers=on Show Injection Points=on\n" + ALL + """
                     6 items
                   selected CheckoutBean, right side:
                     events:Event<String>
                     greeting:Greeting
                     payment:PaymentService
                     premium:PaymentService @Premium
                     4 items
                   """, Main.run(SHOP, "beans", "shop", "select", "CheckoutBean"));
  }

  @Test
  void eachToggleChangesTheList() throws Exception {
    // With beans off, only the two producer rows remain, counted as two items.
    assertEquals("""
                   toggles: Show Beans=off Show Producers=on Show Injection Points=on
                     GreetingFactory->createGreeting:Greeting
                     premiumTitle:Title @Premium
                     2 items
                   """, Main.run(SHOP, "beans", "beans=off"));
    // With producers off, only the producer field premiumTitle is dropped; the createGreeting row
    // stays, which leaves five items.
    assertEquals("""
                   toggles: Show Beans=on Show Producers=off Show Injection Points=on
                     GreetingFactory->createGreeting:Greeting
                     CardPaymentService
                     CheckoutBean  >
                     GreetingFactory
                     PremiumPaymentService @Premium
                     5 items
                   """, Main.run(SHOP, "beans", "producers=off"));
    // With injection points off, selecting a bean shows its documentation instead of the injection
    // list.
    assertEquals("toggles: Show Beans=on Show Producers=on Show Injection Points=off\n" + ALL + """
                     6 items
                   selected CheckoutBean, right side:
                     documentation of shop.CheckoutBean
                   """, Main.run(SHOP, "beans", "injectionPoints=off", "select", "CheckoutBean"));
  }

  @Test
  void theRightSideOfAProducerAndOfABean() throws Exception {
    // A producer method and CardPaymentService show documentation even with injection points on.
    assertTrue(Main.run(SHOP, "beans", "select", "createGreeting")
                 .endsWith("selected createGreeting, right side:\n  documentation of GreetingFactory.createGreeting()\n"));
    assertTrue(Main.run(SHOP, "beans", "select", "CardPaymentService")
                 .endsWith("selected CardPaymentService, right side:\n  documentation of shop.CardPaymentService\n"));
    // graph=on adds a fourth toggle to the header and turns the right side into a diagram of seven
    // nodes, each edge printed with its label, line style, arrow and colour.
    String graph = Main.run(SHOP, "beans", "graph=on", "select", "premiumTitle");
    assertTrue(graph.startsWith("toggles: Show Beans=on Show Producers=on Show Injection Points=on Show Dependencies / Documention=on\n"), graph);
    assertTrue(graph.contains("""
                                selected premiumTitle, right side:
                                  diagram
                                  7 nodes
                                    node CardPaymentService: shop.CardPaymentService, header default, saved as shop.CardPaymentService (restores the same)
                                """), graph);
    assertTrue(graph.endsWith("    PRODUCES GreetingFactory -> Title, label \"@Premium\", DASHED, start arrow DELTA, colour dark blue\n"), graph);
  }
}
