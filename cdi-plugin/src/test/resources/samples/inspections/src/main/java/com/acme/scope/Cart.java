/*
 * Request-scoped bean exposing a public non-static field, count.
 */
package com.acme.scope;

import javax.enterprise.context.RequestScoped;

@RequestScoped
public class Cart {
  public int count;
}
