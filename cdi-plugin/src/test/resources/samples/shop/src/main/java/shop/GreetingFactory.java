/*
 * Application-scoped factory producing a @Premium Title from a field and a Greeting from a method.
 */
package shop;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;

@ApplicationScoped
public class GreetingFactory {
  @Produces @Premium Title premiumTitle = new Title();

  @Produces
  public Greeting createGreeting() {
    return new Greeting("Hello");
  }
}
