/*
 * Producer field, producer method and disposer method for types that Shop injects.
 */
package com.acme;

import javax.enterprise.context.ApplicationScoped;
import javax.enterprise.inject.Disposes;
import javax.enterprise.inject.Produces;
import javax.inject.Named;

@ApplicationScoped
public class Resources {
  @Produces @Named("limit") Integer limit = 10;

  @Produces
  Connection openConnection() { return null; }

  void closeConnection(@Disposes Connection connection) {
  }
}
