/*
 * Dependent-scoped bean that the injection samples in this package ask for.
 */
package com.acme.inject;

import javax.enterprise.context.Dependent;

@Dependent
public class Engine {
}
