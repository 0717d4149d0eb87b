/*
 * Abstract decorator implementing both Payment and Audited, with an injected Payment delegate
 * field.
 */
package com.acme.decorator;

import javax.decorator.Decorator;
import javax.decorator.Delegate;
import javax.inject.Inject;

@Decorator
public abstract class AuditedDecorator implements Payment, Audited {
  @Inject @Delegate Payment delegate;
}
