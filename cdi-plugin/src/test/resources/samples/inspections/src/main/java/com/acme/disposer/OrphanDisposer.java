/*
 * Disposer method for Ticket, a type that no producer in this package returns.
 */
package com.acme.disposer;

import javax.enterprise.inject.Disposes;

public class OrphanDisposer {
  void close(@Disposes Ticket ticket) {
  }
}
