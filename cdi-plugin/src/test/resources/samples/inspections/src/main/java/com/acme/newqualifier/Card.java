/*
 * Dependent bean qualified @Fast, the type that FastWallet asks for.
 */
package com.acme.newqualifier;

import javax.enterprise.context.Dependent;

@Fast
@Dependent
public class Card {
}
