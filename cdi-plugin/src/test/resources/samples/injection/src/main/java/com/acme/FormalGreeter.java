/*
 * Greeter qualified @Formal, which matches Shop's formalGreeter injection point.
 */
package com.acme;

@Formal
public class FormalGreeter implements Greeter {
}
