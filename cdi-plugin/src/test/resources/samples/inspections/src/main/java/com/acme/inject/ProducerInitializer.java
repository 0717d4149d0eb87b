/*
 * Method marked both @Inject and @Produces that returns null as its Receipt.
 */
package com.acme.inject;

import javax.enterprise.inject.Produces;
import javax.inject.Inject;

public class ProducerInitializer {
  @Inject @Produces
  Receipt init() {
    return null;
  }
}
