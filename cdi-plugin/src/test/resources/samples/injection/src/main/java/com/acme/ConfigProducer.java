/*
 * Producer method that supplies a Config built with a fixed argument.
 */
package com.acme;

import javax.enterprise.inject.Produces;

public class ConfigProducer {
  @Produces
  Config config() {
    return new Config("default");
  }
}
