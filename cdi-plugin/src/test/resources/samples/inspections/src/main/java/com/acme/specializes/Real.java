/*
 * Plain superclass that Mock specializes.
 */
package com.acme.specializes;

public class Real {
}
