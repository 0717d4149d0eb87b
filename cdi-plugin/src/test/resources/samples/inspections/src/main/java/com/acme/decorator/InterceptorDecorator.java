/*
 * Abstract Payment class that carries both @Decorator and @Interceptor, is bound through Logged,
 * and has an injected @Delegate field.
 */
package com.acme.decorator;

import javax.decorator.Decorator;
import javax.decorator.Delegate;
import javax.inject.Inject;
import javax.interceptor.Interceptor;

@Decorator
@Interceptor
@Logged
public abstract class InterceptorDecorator implements Payment {
  @Inject @Delegate Payment delegate;
}
