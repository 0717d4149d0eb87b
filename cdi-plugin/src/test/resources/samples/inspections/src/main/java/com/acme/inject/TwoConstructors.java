/*
 * Class with two constructors, one without arguments and one taking Engine, both marked @Inject.
 */
package com.acme.inject;

import javax.inject.Inject;

public class TwoConstructors {
  @Inject
  public TwoConstructors() {
  }

  @Inject
  public TwoConstructors(Engine engine) {
  }
}
