/*
 * Implements Task with an empty run method.
 */
package com.acme.observes;

public class SimpleTask implements Task {
  public void run() { }
}
