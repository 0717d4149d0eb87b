/*
 * Request-scoped class whose constructor takes a Greeter and has no @Inject.
 */
package com.acme;

import javax.enterprise.context.RequestScoped;

@RequestScoped
public class Checkout {
  Checkout(Greeter greeter) {
  }
}
