/*
 * Static, parameterless method marked as an @Inject initializer.
 */
package com.acme.inject;

import javax.inject.Inject;

public class StaticInitializer {
  @Inject
  static void init() {
  }
}
