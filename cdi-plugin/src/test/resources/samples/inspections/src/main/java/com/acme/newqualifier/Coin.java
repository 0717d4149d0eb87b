/*
 * Dependent bean with no qualifier, which Wallet injects with @New.
 */
package com.acme.newqualifier;

import javax.enterprise.context.Dependent;

@Dependent
public class Coin {
}
