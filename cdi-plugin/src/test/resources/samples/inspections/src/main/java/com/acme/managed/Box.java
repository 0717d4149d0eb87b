/*
 * Generic class with type parameter T and an injected Motor field.
 */
package com.acme.managed;

import javax.inject.Inject;

public class Box<T> {
  @Inject Motor motor;
}
