/*
 * Request-scoped bean injected by SerializableCart.
 */
package com.acme.proxy;

import javax.enterprise.context.RequestScoped;

@RequestScoped
public class RequestClock {
}
