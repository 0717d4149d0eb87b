/*
 * Event type observed by Listener and TaskDecorator.
 */
package com.acme.observes;

public class Ping {
}
