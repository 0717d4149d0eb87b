/*
 * Interface implemented by both greeter beans of the completion sample.
 */
package com.acme;

public interface Greeter {
}
