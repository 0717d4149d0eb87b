/*
 * Application-scoped bean injecting Connection, the type that Resources produces.
 */
package com.acme;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Inject;

@ApplicationScoped
public class Store {
  @Inject Connection connection;
}
