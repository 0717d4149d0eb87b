/*
 * Printer bean named laser, which matches Shop's @Named("laser") injection point.
 */
package com.acme;

import javax.inject.Named;

@Named("laser")
public class LaserPrinter implements Printer {
}
