/*
 * Application-scoped bean whose only public field is a static final constant; its count field is
 * private.
 */
package com.acme.scope;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class Counter {
  public static final int MAX = 3;
  private int count;
}
