/*
 * Specializes Real by extending it directly.
 */
package com.acme.specializes;

import javax.enterprise.inject.Specializes;

@Specializes
public class Mock extends Real {
}
