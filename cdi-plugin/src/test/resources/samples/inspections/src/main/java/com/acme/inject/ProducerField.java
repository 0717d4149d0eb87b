/*
 * Field of type Ticket that is marked both @Inject and @Produces.
 */
package com.acme.inject;

import javax.enterprise.inject.Produces;
import javax.inject.Inject;

public class ProducerField {
  @Inject @Produces Ticket ticket;
}
