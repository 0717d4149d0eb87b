/*
 * Injects the final, request-scoped FinalClock into a field.
 */
package com.acme.proxy;

import javax.inject.Inject;

public class FinalClockUser {
  @Inject FinalClock clock;
}
