/*
 * Unqualified Greeter implementation for Shop's plain greeter injection point.
 */
package com.acme;

public class HelloGreeter implements Greeter {
}
