/*
 * Application-scoped PaymentService qualified @Premium, matching CheckoutBean's premium field.
 */
package shop;

import javax.enterprise.context.ApplicationScoped;

@Premium
@ApplicationScoped
public class PremiumPaymentService implements PaymentService {
  public void pay(int cents) {
  }
}
