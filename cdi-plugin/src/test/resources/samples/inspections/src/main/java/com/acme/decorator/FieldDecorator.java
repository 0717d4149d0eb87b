/*
 * Abstract decorator of Payment with an injected delegate field.
 */
package com.acme.decorator;

import javax.decorator.Decorator;
import javax.decorator.Delegate;
import javax.inject.Inject;

@Decorator
public abstract class FieldDecorator implements Payment {
  @Inject @Delegate Payment delegate;
}
