/*
 * Implements Payment, yet its @Typed lists Shipping, which it does not implement.
 */
package com.acme.typed;

import javax.enterprise.inject.Typed;

@Typed(Shipping.class)
public class WronglyTypedBean implements Payment {
}
