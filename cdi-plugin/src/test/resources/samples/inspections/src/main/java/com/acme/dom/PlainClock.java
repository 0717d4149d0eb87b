/*
 * Class with no annotations at all, a baseline beside the annotated clocks.
 */
package com.acme.dom;

public class PlainClock {
}
