/*
 * Plain class, without @Decorator, that has an injected field marked @Delegate.
 */
package com.acme.decorator;

import javax.decorator.Delegate;
import javax.inject.Inject;

public class NotADecorator {
  @Inject @Delegate Payment delegate;
}
