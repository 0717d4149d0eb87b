/*
 * Application-scoped bean whose producer method supplies the Connection of this sample.
 */
package com.acme;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Produces;

@ApplicationScoped
public class Resources {
  @Produces
  Connection openConnection() { return null; }
}
