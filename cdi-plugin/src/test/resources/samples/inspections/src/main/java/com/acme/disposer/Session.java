/*
 * Type returned by the start producer in Resources, which declares no matching disposer.
 */
package com.acme.disposer;

public class Session {
}
