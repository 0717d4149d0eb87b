/*
 * Mixes event parameters: a plain Ping observer, a method with both @Observes and @ObservesAsync,
 * a producer that observes, and an observer that also disposes Listener.
 */
package com.acme.observes;

import javax.enterprise.event.Observes;
import javax.enterprise.event.ObservesAsync;
import javax.enterprise.inject.Disposes;
import javax.enterprise.inject.Produces;

public class Listener {
  void onPing(@Observes Ping ping) { }

  void onBoth(@Observes Ping ping, @ObservesAsync Ping again) { }

  @Produces
  Listener produce(@Observes Ping ping) { return new Listener(); }

  void disposeAndObserve(@Observes Ping ping, @Disposes Listener listener) { }
}
