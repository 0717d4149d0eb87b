/*
 * Generic class with type parameter T that declares @RequestScoped.
 */
package com.acme.managed;

import javax.enterprise.context.RequestScoped;

@RequestScoped
public class ScopedBox<T> {
}
