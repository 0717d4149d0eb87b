/*
 * Exercises "Show Bean Dependencies" through the headless Main "popup" command at a file, line and
 * column. The expected popup report has a title, sorted nodes with tooltips, and edges with label,
 * line style, colour, arrows and tooltip. Injection edges are gray solid lines ending in a
 * standard arrow. Producer edges are dark blue dashed lines ending in a white delta.
 */
package com.intellij.cdi.dependencies;

import com.intellij.cdi.highlighting.SampleProjects;
import com.intellij.headless.Main;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ShowCdiDependenciesPopupTest {
  /**
   * A read-only sample; the test that writes its own classes uses the temp folder.
   */
  private static final Path SHOP = Path.of("src/test/resources/samples/shop");

  @TempDir
  Path folder;

  @Test
  void popupOfABeanThatInjects() throws Exception {
    // Expected popup for the class name in CheckoutBean. The bean is the selected node, with one
    // node per injection point's bean. A producer method shows as "owner | method | type". Each
    // edge's tooltip is the injection point's source text, and a qualifier becomes the label, e.g.
    // "@Premium".
    assertEquals("""
                   Show Bean Dependencies: popup "Dependencies of CheckoutBean"
                     node CardPaymentService, tooltip "@ApplicationScoped shop.CardPaymentService"
                     node CheckoutBean (selected), tooltip "@RequestScoped shop.CheckoutBean"
                     node Event<String>, tooltip "javax.enterprise.event.Event"
                     node GreetingFactory | createGreeting() | Greeting, tooltip "@Produces Greeting GreetingFactory.createGreeting() {...}"
                     node PremiumPaymentService, tooltip "@Premium @ApplicationScoped shop.PremiumPaymentService"
                     edge CardPaymentService -> CheckoutBean, label "", LINE_1, colour gray, arrows NONE/STANDARD, tooltip "@Inject PaymentService payment;"
                     edge Event<String> -> CheckoutBean, label "", LINE_1, colour gray, arrows NONE/STANDARD, tooltip "@Inject Event<String> events;"
                     edge GreetingFactory.createGreeting -> CheckoutBean, label "", LINE_1, colour gray, arrows NONE/STANDARD, tooltip "@Inject Greeting greeting;"
                     edge PremiumPaymentService -> CheckoutBean, label "@Premium", LINE_1, colour gray, arrows NONE/STANDARD, tooltip "@Inject @Premium PaymentService premium;"
                   """, Main.run(SHOP, "popup", "src/main/java/shop/CheckoutBean.java", "8", "16"));
  }

  @Test
  void popupsOfABeanThatProducesAndOfAnInjectedOne() throws Exception {
    // A producer bean points to what it produces, covering both a producer method and a qualified
    // producer field.
    assertEquals("""
                   Show Bean Dependencies: popup "Dependencies of GreetingFactory"
                     node Greeting, tooltip "@Produces Greeting GreetingFactory.createGreeting() {...}"
                     node GreetingFactory (selected), tooltip "@ApplicationScoped shop.GreetingFactory"
                     node Title, tooltip "@Produces @Premium Title premiumTitle = new Title();"
                     edge GreetingFactory -> Greeting, label "", DASHED_1, colour dark blue, arrows NONE/WHITE_DELTA, tooltip "@Produces Greeting GreetingFactory.createGreeting() {...}"
                     edge GreetingFactory -> Title, label "@Premium", DASHED_1, colour dark blue, arrows NONE/WHITE_DELTA, tooltip "@Produces @Premium Title premiumTitle = new Title();"
                   """, Main.run(SHOP, "popup", "src/main/java/shop/GreetingFactory.java", "7", "16"));
    // Asked from an injected bean, the popup lists its consumers. Two edges go to CheckoutBean,
    // one plain and one labelled @Premium.
    assertEquals("""
                   Show Bean Dependencies: popup "Dependencies of CardPaymentService"
                     node CardPaymentService (selected), tooltip "@ApplicationScoped shop.CardPaymentService"
                     node CheckoutBean, tooltip "@RequestScoped shop.CheckoutBean"
                     edge CardPaymentService -> CheckoutBean, label "", LINE_1, colour gray, arrows NONE/STANDARD, tooltip "@Inject PaymentService payment;"
                     edge CardPaymentService -> CheckoutBean, label "@Premium", LINE_1, colour gray, arrows NONE/STANDARD, tooltip "@Inject @Premium PaymentService premium;"
                   """, Main.run(SHOP, "popup", "src/main/java/shop/CardPaymentService.java", "6", "16"));
  }

  @Test
  void anUnresolvedTypeIsAnInvalidEdge() throws Exception {
    // No class implements Missing, so the injection point has no bean.
    SampleProjects.write(folder, "Missing", "public interface Missing {}\n",
                                 "Shop", "public class Shop {\n  @javax.inject.Inject Missing missing;\n}\n");
    // Such an edge is dark red, and its tooltip keeps the annotation as written, fully qualified.
    assertEquals("""
                   Show Bean Dependencies: popup "Dependencies of Shop"
                     node Missing, tooltip "com.acme.Missing"
                     node Shop (selected), tooltip "com.acme.Shop"
                     edge Missing -> Shop, label "", LINE_1, colour dark red, arrows NONE/STANDARD, tooltip "@javax.inject.Inject Missing missing;"
                   """, Main.run(folder, "popup", "src/main/java/com/acme/Shop.java", "2", "14"));
  }

  @Test
  void offeredOnlyWithAClassAtTheCaret() throws Exception {
    // The caret positions in these calls are not on a class, so the action is not offered.
    assertEquals("Show Bean Dependencies: not offered\n", Main.run(SHOP, "popup", "src/main/java/shop/CheckoutBean.java", "13", "1"));
    assertEquals("Show Bean Dependencies: not offered\n", Main.run(SHOP, "popup", "src/main/java/shop/CheckoutBean.java", "2", "1"));
  }
}
