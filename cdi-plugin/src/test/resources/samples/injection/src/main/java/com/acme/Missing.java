/*
 * Empty interface injected into Shop's field named missing.
 */
package com.acme;

public interface Missing {
}
