/*
 * Event payload type that Shop fires and OrderListener observes.
 */
package com.acme;

public class Order {
}
