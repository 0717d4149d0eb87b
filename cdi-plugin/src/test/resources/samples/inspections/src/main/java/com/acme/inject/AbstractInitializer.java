/*
 * Decorator of Horn with an injected delegate field and an abstract method marked as an @Inject
 * initializer.
 */
package com.acme.inject;

import javax.decorator.Decorator;
import javax.decorator.Delegate;
import javax.inject.Inject;

@Decorator
public abstract class AbstractInitializer implements Horn {
  @Inject @Delegate Horn delegate;

  @Inject
  abstract void init();
}
