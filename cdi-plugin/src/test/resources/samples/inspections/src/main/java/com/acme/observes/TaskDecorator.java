/*
 * Decorator of Task that injects its delegate field and also declares an observer method for Ping
 * events.
 */
package com.acme.observes;

import javax.decorator.Decorator;
import javax.decorator.Delegate;
import javax.enterprise.event.Observes;
import javax.inject.Inject;

@Decorator
public abstract class TaskDecorator implements Task {
  @Inject
  @Delegate
  Task delegate;

  void onPing(@Observes Ping ping) { }
}
