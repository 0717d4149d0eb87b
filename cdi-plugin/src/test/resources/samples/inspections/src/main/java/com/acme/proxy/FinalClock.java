/*
 * Request-scoped class that is declared final.
 */
package com.acme.proxy;

import javax.enterprise.context.RequestScoped;

@RequestScoped
public final class FinalClock {
}
