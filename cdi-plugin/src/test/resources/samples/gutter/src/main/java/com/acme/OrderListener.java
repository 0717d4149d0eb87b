/*
 * Observes Order events both synchronously and asynchronously; the unused test expects both
 * methods and their parameters to count as implicitly used.
 */
package com.acme;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.event.Observes;
import javax.enterprise.event.ObservesAsync;

@ApplicationScoped
public class OrderListener {
  void onOrder(@Observes Order order) {
  }

  void onOrderAsync(@ObservesAsync Order order) {
  }
}
