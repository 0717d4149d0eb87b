/*
 * Abstract decorator of Payment whose delegate arrives as the @Delegate parameter of an @Inject
 * initializer method.
 */
package com.acme.decorator;

import javax.decorator.Decorator;
import javax.decorator.Delegate;
import javax.inject.Inject;

@Decorator
public abstract class InitializerDecorator implements Payment {
  @Inject
  void setDelegate(@Delegate Payment delegate) {
  }
}
