/*
 * Printer bean named ink, which Shop's laser-named injection point does not select.
 */
package com.acme;

import javax.inject.Named;

@Named("ink")
public class InkPrinter implements Printer {
}
