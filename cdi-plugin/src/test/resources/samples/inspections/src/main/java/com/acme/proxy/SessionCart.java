/*
 * Session-scoped class that does not implement Serializable.
 */
package com.acme.proxy;

import javax.enterprise.context.SessionScoped;

@SessionScoped
public class SessionCart {
}
