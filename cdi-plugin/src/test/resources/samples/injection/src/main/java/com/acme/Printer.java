/*
 * Interface with two named implementations, ink and laser.
 */
package com.acme;

public interface Printer {
}
