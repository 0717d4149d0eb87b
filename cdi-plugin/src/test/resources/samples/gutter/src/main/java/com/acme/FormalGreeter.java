/*
 * Greeter implementation qualified @Formal, which matches Shop's @Formal injection point.
 */
package com.acme;

import javax.enterprise.context.ApplicationScoped;

@Formal
@ApplicationScoped
public class FormalGreeter implements Greeter {
  public String greet(String name) { return "Good day, " + name; }
}
