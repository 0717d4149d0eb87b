/*
 * Empty interface named in @Typed by the samples in this package.
 */
package com.acme.typed;

public interface Payment {
}
