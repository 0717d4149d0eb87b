/*
 * Class that does not implement Serializable, produced session-scoped by ThingProducer.
 */
package com.acme.proxy;

public class Thing {
}
