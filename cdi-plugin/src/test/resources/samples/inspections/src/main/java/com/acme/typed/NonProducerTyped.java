/*
 * @Typed placed on a method that is not a producer.
 */
package com.acme.typed;

import javax.enterprise.inject.Typed;

public class NonProducerTyped {
  @Typed(Payment.class)
  Payment create() {
    return null;
  }
}
