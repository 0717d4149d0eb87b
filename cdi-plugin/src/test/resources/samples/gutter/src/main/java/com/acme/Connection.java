/*
 * Interface that Resources produces and disposes and that Shop's setter injects.
 */
package com.acme;

public interface Connection {
}
