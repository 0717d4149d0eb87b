/*
 * Type produced by Resources.open and taken as a @Disposes parameter by the disposer samples.
 */
package com.acme.disposer;

public class Connection {
}
