/*
 * Injected field that is declared final and set to null where it is declared.
 */
package com.acme.inject;

import javax.inject.Inject;

public class FinalField {
  @Inject final Engine engine = null;
}
