/*
 * Interface with one plain implementation and one alternative implementation.
 */
package com.acme;

public interface Clock {
}
