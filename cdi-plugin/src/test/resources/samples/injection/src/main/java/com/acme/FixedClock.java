/*
 * Alternative Clock implementation next to the plain SystemClock.
 */
package com.acme;

import javax.enterprise.inject.Alternative;

@Alternative
public class FixedClock implements Clock {
}
