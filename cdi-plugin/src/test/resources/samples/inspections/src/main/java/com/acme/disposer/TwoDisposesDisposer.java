/*
 * A single method marks both of its parameters, Connection and Session, with @Disposes.
 */
package com.acme.disposer;

import javax.enterprise.inject.Disposes;

public class TwoDisposesDisposer {
  void closeBoth(@Disposes Connection connection, @Disposes Session session) {
  }
}
