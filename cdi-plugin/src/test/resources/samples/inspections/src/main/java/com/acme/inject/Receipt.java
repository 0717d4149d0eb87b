/*
 * Empty interface returned by ProducerInitializer.init.
 */
package com.acme.inject;

public interface Receipt {
}
