/*
 * Interface that both gutter greeters implement and that Shop injects twice.
 */
package com.acme;

public interface Greeter {
  String greet(String name);
}
