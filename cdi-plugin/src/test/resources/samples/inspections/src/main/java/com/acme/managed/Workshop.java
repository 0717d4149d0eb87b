/*
 * Request-scoped bean that receives Motor through an @Inject constructor.
 */
package com.acme.managed;

import javax.enterprise.context.RequestScoped;
import javax.inject.Inject;

@RequestScoped
public class Workshop {
  @Inject
  public Workshop(Motor motor) {
  }
}
