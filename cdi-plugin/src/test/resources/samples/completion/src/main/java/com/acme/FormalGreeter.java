/*
 * Application-scoped Greeter whose bean name formal differs from its class name.
 */
package com.acme;

import javax.enterprise.context.ApplicationScoped;
import javax.inject.Named;

@Named("formal")
@ApplicationScoped
public class FormalGreeter implements Greeter {
}
