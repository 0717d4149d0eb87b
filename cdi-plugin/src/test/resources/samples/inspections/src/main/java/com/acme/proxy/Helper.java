/*
 * Dependent-scoped bean injected into the session-scoped Wizard.
 */
package com.acme.proxy;

import javax.enterprise.context.Dependent;

@Dependent
public class Helper {
}
