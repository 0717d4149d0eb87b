/*
 * Empty interface named in @Typed; only ShippingProducer.ship returns it.
 */
package com.acme.typed;

public interface Shipping {
}
