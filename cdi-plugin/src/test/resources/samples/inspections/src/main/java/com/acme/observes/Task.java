/*
 * Interface implemented by SimpleTask and decorated by TaskDecorator.
 */
package com.acme.observes;

public interface Task {
  void run();
}
