/*
 * Unqualified Greeter implementation that matches Shop's plain greeter injection point.
 */
package com.acme;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class EnglishGreeter implements Greeter {
  public String greet(String name) { return "Hello " + name; }
}
