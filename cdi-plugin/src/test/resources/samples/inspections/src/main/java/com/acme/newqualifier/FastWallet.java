/*
 * Injects an Instance of Card with both @New and the @Fast qualifier.
 */
package com.acme.newqualifier;

import javax.enterprise.inject.Instance;
import javax.enterprise.inject.New;
import javax.inject.Inject;

public class FastWallet {
  @Inject @New @Fast Instance<Card> cards;
}
