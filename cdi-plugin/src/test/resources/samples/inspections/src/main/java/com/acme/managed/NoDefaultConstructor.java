/*
 * Injects Motor, yet its only constructor takes a String and has no @Inject, so it has neither a
 * no-argument nor an injectable constructor.
 */
package com.acme.managed;

import javax.inject.Inject;

public class NoDefaultConstructor {
  @Inject Motor motor;

  public NoDefaultConstructor(String name) {
  }
}
