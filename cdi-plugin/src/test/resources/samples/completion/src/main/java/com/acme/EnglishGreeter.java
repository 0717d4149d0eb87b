/*
 * Application-scoped Greeter without a name, injected into Shop by its type.
 */
package com.acme;

import javax.enterprise.context.ApplicationScoped;

@ApplicationScoped
public class EnglishGreeter implements Greeter {
}
