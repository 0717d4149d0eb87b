/*
 * Final decorator that is not abstract, with an injected delegate and its own pay method.
 */
package com.acme.decorator;

import javax.decorator.Decorator;
import javax.decorator.Delegate;
import javax.inject.Inject;

@Decorator
public final class FinalDecorator implements Payment {
  @Inject @Delegate Payment delegate;

  public void pay() {
  }
}
