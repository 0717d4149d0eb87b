/*
 * Type whose only disposer is OrphanDisposer.close; nothing in this package produces it.
 */
package com.acme.disposer;

public class Ticket {
}
