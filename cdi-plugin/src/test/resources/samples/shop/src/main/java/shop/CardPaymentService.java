/*
 * Unqualified application-scoped PaymentService, the one CheckoutBean's plain payment field
 * resolves to.
 */
package shop;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class CardPaymentService implements PaymentService {
  public void pay(int cents) {
  }
}
