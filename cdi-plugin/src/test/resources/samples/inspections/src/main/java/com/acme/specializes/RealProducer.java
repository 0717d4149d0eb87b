/*
 * name produces the String real; count returns 1 but is not a producer.
 */
package com.acme.specializes;

import javax.enterprise.inject.Produces;

public class RealProducer {
  @Produces
  String name() { return "real"; }

  Integer count() { return 1; }
}
