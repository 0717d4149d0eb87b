/*
 * Static field of type Engine that is marked for injection.
 */
package com.acme.inject;

import javax.inject.Inject;

public class StaticField {
  @Inject static Engine engine;
}
