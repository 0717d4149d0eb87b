/*
 * Producers limited with @Typed: ship to its own return type, and the card field to Payment plus
 * Object.
 */
package com.acme.typed;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.Typed;

public class ShippingProducer {
  @Produces
  @Typed(Shipping.class)
  Shipping ship() {
    return null;
  }

  @Produces
  @Typed({Payment.class, Object.class})
  Card card = new Card();
}
