/*
 * Bean that limits its types to Payment, an interface it implements.
 */
package com.acme.typed;

import javax.enterprise.inject.Typed;

@Typed(Payment.class)
public class Card implements Payment {
}
