/*
 * Producer method that returns a new Thing in the session scope.
 */
package com.acme.proxy;

import javax.enterprise.context.SessionScoped;
import javax.enterprise.inject.Produces;

public class ThingProducer {
  @Produces
  @SessionScoped
  Thing make() {
    return new Thing();
  }
}
