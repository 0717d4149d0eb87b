/*
 * Decorator whose @Delegate sits on a method parameter, and the method has no @Inject.
 */
package com.acme.decorator;

import javax.decorator.Decorator;
import javax.decorator.Delegate;

@Decorator
public abstract class SetterDelegateDecorator implements Payment {
  void setDelegate(@Delegate Payment delegate) {
  }
}
