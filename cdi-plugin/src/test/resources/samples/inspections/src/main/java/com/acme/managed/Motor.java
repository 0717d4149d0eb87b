/*
 * Dependent-scoped bean injected by Box, NoDefaultConstructor and Workshop.
 */
package com.acme.managed;

import javax.enterprise.context.Dependent;

@Dependent
public class Motor {
}
