/*
 * Injects Coin with only the @New qualifier.
 */
package com.acme.newqualifier;

import javax.enterprise.inject.New;
import javax.inject.Inject;

public class Wallet {
  @Inject @New Coin coin;
}
