/*
 * Injection points of several kinds that the gutter tests check, plus an event source that fires
 * Order.
 */
package com.acme;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Event;
import javax.inject.Inject;
import javax.inject.Named;

@ApplicationScoped
public class Shop {
  @Inject Greeter greeter;
  @Inject @Formal Greeter formalGreeter;
  @Inject @Named("limit") Integer limit;
  @Inject Missing missing;
  @Inject Event<Order> orders;

  @Inject
  void setConnection(Connection connection) {
  }

  void buy() {
    // Fires Order once synchronously and once asynchronously, matching OrderListener's two
    // observer methods.
    orders.fire(new Order());
    orders.fireAsync(new Order());
  }
}
