/*
 * Overrides both RealProducer methods with specializing producers: name overrides a producer,
 * while count overrides a plain method.
 */
package com.acme.specializes;

import javax.enterprise.inject.Produces;
import javax.enterprise.inject.Specializes;

public class MockProducer extends RealProducer {
  @Produces
  @Specializes
  String name() { return "mock"; }

  @Produces
  @Specializes
  Integer count() { return 2; }
}
