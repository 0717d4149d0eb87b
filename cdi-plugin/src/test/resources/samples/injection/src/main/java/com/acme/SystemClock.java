/*
 * Plain Clock implementation next to the alternative FixedClock.
 */
package com.acme;

public class SystemClock implements Clock {
}
