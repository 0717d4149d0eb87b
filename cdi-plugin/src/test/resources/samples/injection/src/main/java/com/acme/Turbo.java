/*
 * Interface that TurboEngine limits its bean types to through @Typed.
 */
package com.acme;

public interface Turbo {
}
