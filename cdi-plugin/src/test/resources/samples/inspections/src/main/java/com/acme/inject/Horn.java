/*
 * Empty interface used as the decorated type of AbstractInitializer.
 */
package com.acme.inject;

public interface Horn {
}
