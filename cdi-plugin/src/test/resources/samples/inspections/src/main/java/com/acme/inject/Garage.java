/*
 * Bean that injects Engine three ways: through a field, an @Inject constructor and an initializer
 * method.
 */
package com.acme.inject;

import javax.inject.Inject;

public class Garage {
  @Inject Engine engine;

  @Inject
  public Garage(Engine engine) {
  }

  @Inject
  void init(Engine engine) {
  }
}
