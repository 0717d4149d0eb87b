/*
 * Produces Connection and Session, but declares a disposer only for Connection, so Session gets no
 * disposer here.
 */
package com.acme.disposer;

import javax.enterprise.inject.Disposes;
import javax.enterprise.inject.Produces;

public class Resources {
  @Produces
  Connection open() {
    return new Connection();
  }

  @Produces
  Session start() {
    return new Session();
  }

  void close(@Disposes Connection connection) {
  }
}
