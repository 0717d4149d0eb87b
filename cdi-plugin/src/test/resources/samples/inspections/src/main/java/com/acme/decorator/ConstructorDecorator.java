/*
 * Abstract serializable decorator that takes its Payment delegate through an @Inject constructor
 * parameter instead of a field.
 */
package com.acme.decorator;

import java.io.Serializable;
import javax.decorator.Decorator;
import javax.decorator.Delegate;
import javax.inject.Inject;

@Decorator
public abstract class ConstructorDecorator implements Payment, Serializable {
  @Inject
  ConstructorDecorator(@Delegate Payment delegate) {
  }
}
