/*
 * Method that is both an @Inject initializer and an observer of Engine events.
 */
package com.acme.inject;

import javax.enterprise.event.Observes;
import javax.inject.Inject;

public class ObserverInitializer {
  @Inject
  void init(@Observes Engine engine) {
  }
}
