/*
 * Abstract Payment decorator that declares two injected @Delegate fields of the same type.
 */
package com.acme.decorator;

import javax.decorator.Decorator;
import javax.decorator.Delegate;
import javax.inject.Inject;

@Decorator
public abstract class TwoDelegatesDecorator implements Payment {
  @Inject @Delegate Payment first;
  @Inject @Delegate Payment second;
}
