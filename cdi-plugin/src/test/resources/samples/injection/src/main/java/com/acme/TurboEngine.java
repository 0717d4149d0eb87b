/*
 * Implements Engine, but @Typed limits its bean types to Turbo.
 */
package com.acme;

import javax.enterprise.inject.Typed;

@Typed(Turbo.class)
public class TurboEngine implements Engine, Turbo {
}
