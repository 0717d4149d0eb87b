/*
 * Request-scoped bean with four injection points: default and @Premium PaymentService, a produced
 * Greeting, and a String Event.
 */
package shop;

import javax.enterprise.context.RequestScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;

@RequestScoped
public class CheckoutBean {
  @Inject PaymentService payment;
  @Inject @Premium PaymentService premium;
  @Inject Greeting greeting;
  @Inject Event<String> events;
}
