/*
 * Producer that returns Payment while its @Typed names Shipping.
 */
package com.acme.typed;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.Typed;

public class WronglyTypedProducer {
  @Produces
  @Typed(Shipping.class)
  Payment make() {
    return null;
  }
}
