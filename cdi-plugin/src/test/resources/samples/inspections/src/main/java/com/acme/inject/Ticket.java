/*
 * Empty interface produced by the field in ProducerField.
 */
package com.acme.inject;

public interface Ticket {
}
