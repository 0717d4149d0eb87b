/*
 * Injection points covering two candidates, a qualifier, a bean name, a producer, @Typed, an
 * alternative, Instance and Event.
 */
package com.acme;

import javax.enterprise.event.Event;
import javax.enterprise.inject.Instance;
import javax.inject.Inject;
import javax.inject.Named;

public class Shop {
  @Inject
  Store store;

  @Inject
  Missing missing;

  @Inject
  Greeter greeter;

  @Inject
  @Formal
  Greeter formalGreeter;

  @Inject
  Config config;

  @Inject
  @Named("laser")
  Printer printer;

  @Inject
  Engine engine;

  @Inject
  Clock clock;

  /**
   * Instance<Store> stands for every Store candidate and does not require exactly one.
   */
  @Inject
  Instance<Store> stores;

  @Inject
  Event<String> events;
}
