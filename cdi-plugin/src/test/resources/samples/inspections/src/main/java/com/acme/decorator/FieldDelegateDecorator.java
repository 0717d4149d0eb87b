/*
 * Decorator whose delegate field has @Delegate but no @Inject.
 */
package com.acme.decorator;

import javax.decorator.Decorator;
import javax.decorator.Delegate;

@Decorator
public abstract class FieldDelegateDecorator implements Payment {
  @Delegate Payment delegate;
}
